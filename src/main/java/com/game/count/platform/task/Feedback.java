/*
 * Callback for reporting work to a user: a start, progress updates, and a success, cancel or
 * failed message.
 */
package com.game.count.platform.task;

public interface Feedback {
    void setIndeterminate(boolean indeterminate);

    void start(CharSequence message);

    void success(CharSequence message);
    
    void cancel(CharSequence message);

    void failed(CharSequence message);

    void update(Object progress);

    boolean isAvailable();
}
