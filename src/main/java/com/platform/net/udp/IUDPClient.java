/*
 * Declares a UDP client's calls: init, sendID, send a message, receive and close.
 */
package com.platform.net.udp;

import java.io.IOException;
import java.net.SocketException;

public interface IUDPClient {

    void init() throws SocketException;

    void sendID();

    void send(String msg) throws IOException;

    void receive() throws IOException;

    void close();
}
