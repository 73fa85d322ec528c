package com.game.count.platform.task;

import java.util.Observable;

/**
 * Keeps the running request tasks as observers, so they can be reached together.
 */
public class TaskManager extends Observable {
}
