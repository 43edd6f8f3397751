/*
 * Builds a linked pair of Android local sockets inside one process. A server socket binds the
 * given address, a client socket connects to it, and accept returns the server-side end, so
 * acceptedSocket and clientSocket become the two ends of one connection. closeSockets closes
 * whichever of the three sockets exist, printing errors except for the accepted one, and nulls
 * each field, so it also cleans up after a partial connect.
 */
package com.lanmevo.emtp.impl.bridge;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;

public final class LocalSocketChannel {
   private String address = "";
   private LocalServerSocket serverSocket;
   LocalSocket acceptedSocket;
   LocalSocket clientSocket;

   public LocalSocketChannel(String address) {
      this.address = address;
   }

   public final void closeSockets() {
      if(this.acceptedSocket != null) {
         try {
            this.acceptedSocket.close();
         } catch (IOException e) {
         }

         this.acceptedSocket = null;
      }

      if(this.clientSocket != null) {
         try {
            this.clientSocket.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.clientSocket = null;
      }

      if(this.serverSocket != null) {
         try {
            this.serverSocket.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.serverSocket = null;
      }

   }

   /**
    * 建立一对相连的本地套接字
    *
    * @return 成功返回false，失败返回true
    */
   public final boolean connect(int timeout) {
      try {
         this.clientSocket = new LocalSocket();
         // The server socket must be bound before the client connects, and the client connects
         // before accept is called, so accept receives that pending connection.
         this.serverSocket = new LocalServerSocket(this.address);
         this.clientSocket.connect(new LocalSocketAddress(this.address));
         // Both ends get send and receive buffers of 131072 bytes (128 KiB).
         this.clientSocket.setReceiveBufferSize(131072);
         this.clientSocket.setSendBufferSize(131072);
         this.acceptedSocket = this.serverSocket.accept();
         this.acceptedSocket.setReceiveBufferSize(131072);
         this.acceptedSocket.setSendBufferSize(131072);
         // A timeout of zero or less sets no read timeout here.
         if(timeout > 0) {
            this.clientSocket.setSoTimeout(timeout);
            this.acceptedSocket.setSoTimeout(timeout);
         }

         return false;
      } catch (IOException e) {
      }
      // An IOException leaves whichever sockets were already created in the fields, and
      // closeSockets frees them.
      return true;
   }
}
