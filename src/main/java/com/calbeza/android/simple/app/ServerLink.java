/*
 * Sends one request packet and returns the server's response packet. The direct path keeps one
 * socket to host:port across calls; the proxy path opens a new connection for each call.
 * sendWithRetry picks the path by connectType and retries on failure. Both paths share the socket
 * and stream fields, which closeConnection2 clears, so the next direct send reconnects. Each
 * response starts with a six-byte head whose first two bytes must read 2011 and whose next four
 * give the body length.
 */
package com.calbeza.android.simple.app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import com.calbeza.android.simple.tool.LogUtil;

class ServerLink {
   String host;                                 // 主机
   int    port;                                 // 端口

   boolean     useHttpHeader;                   // 是否使用Http头与服务器通讯
   ResponsePacket codec;
   int         timeout;
   /**
    * Modes 0 and 3 turn on the HTTP header for the direct path; the proxy path writes the header
    * in every mode.
    */
   int         mode;
   
   /**
    * Shared by both send paths; when it is null or closed, the next direct send connects again.
    */
   public Socket socket;

   final LinkManager owner;

   /**
    * Set at construction, then on the direct path once the request is written and any reply header
    * skipped.
    */
   long lastActiveTime;                         // 最后一次动作发生时间
   /**
    * Time of the latest connect attempt; it is only written out by the close log.
    */
   long connectTime;
   private java.io.DataInputStream input;
   private java.io.DataOutputStream output;

   public ServerLink(LinkManager owner, String host, int port, int mode, ResponsePacket codec) {
      this.owner = owner;
      lastActiveTime = System.currentTimeMillis();
      connectTime = 0;
      socket = null;
      input = null;
      output = null;

      this.host = host;
      this.port = port;
      this.codec = codec;
      // Taken from proxyType and used only on the proxy path; 0 picks chunked reads in
      // readResponse, anything else byte-at-a-time.
      timeout = MainConfig.getInstance().proxyType;
      this.mode = mode;

      // Example: mode 3 gives true and mode 1 gives false.
      useHttpHeader = ((this.mode == 0) || (this.mode == 3));
   }

   /**
    * Maps the step at which a send failed to a user message: 1 for sending, 2 for receiving, and
    * any other value, including 0 for a failure while connecting, for the connection message.
    */
   private String getErrorMessage(int cause) {
      String s;
      switch (cause) {
         case 1: //发生在发送
            s = "发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
            break;
         case 2: //发生在接收
            s = "接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
            break;
         default:
            s = "连接服务器失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
            break;
      }
      return s;
   }

   /**
    * Builds a POST request head with Content-Length set to cbBody and host:port in both
    * X-Online-Host and Host. The head ends with the blank line that separates it from the body,
    * which callers write right after it.
    */
   private final String buildHttpHeader(int cbBody, String host, int port) {
      StringBuffer sb = new StringBuffer();
      String hostStr = host;
      String portStr = "" + port;
      sb.append("POST ").append("/ HTTP/1.1\r\n").append("X-Online-Host: ").append(hostStr).append(":").append(portStr).append("\r\n")
      .append("Content-Type: application/octet-stream\r\n")
      .append("Accept: application/octet-stream, */*\r\n")
      .append("User-Agent: Nokia6230i/2.0 (03.25) Profile/MIDP-2.0 Configuration/CLDC-1.1\r\n")
      .append("LoginType:type=32,Option=32768,ver=774\r\n")
      .append("Content-Length: ").append("" + cbBody).append("\r\n").append("Host: ").append(hostStr).append(":")
      .append(portStr).append("\r\n\r\n");
      return sb.toString();
   }

   /**
    * Reads from the input field until the bytes CR LF CR LF have passed, so the next read starts
    * at the body; end of stream throws. A partial match consumes every byte it compared.
    */
   private final void skipHeader(DataInputStream input) throws Exception {
      for (;;) {
         int i = this.input.read();
         if (i < 0)
            throw new Exception();
         if (i == '\r' && this.input.read() == '\n' && this.input.read() == '\r'
               && this.input.read() == '\n')
            break;
      }
   }

   /** 读取数据 */
   private final byte[] readResponse(DataInputStream input, int timeout) throws Exception {
      //接收包头
      byte abyte0[] = new byte[6];
      // Loops until all six head bytes are in, because a single read may return fewer; end of
      // stream or a read error throws.
      int startPos = 0;
      int endPos = 6;
      do {
         int i;
         try {
            i = input.read(abyte0, startPos, endPos - startPos);
            if (i < 0)
               throw new Exception();
         } catch (Exception e) {
            com.calbeza.android.simple.tool.LogUtil.logError("Link", "  readData Exception");
            throw new Exception();
         }
         startPos += i;
      } while (startPos < 6);
      ResponsePacket responsepacket = new ResponsePacket();
      // Bytes 0 and 1 read through readBcd must give 2011, otherwise the packet is rejected before
      // any body is read.
      int i = responsepacket.readBcd(abyte0, 0, 2);
      if (i != 2011) {
         com.calbeza.android.simple.tool.LogUtil.logError("Link", "  readData2 Exception");
         throw new Exception();
      }
      i = responsepacket.readBcd(abyte0, 2, 4);
      // The total to read is the four-byte length plus the six head bytes; for example, a length
      // of 100 gives 106.
      i += 6;
      // A total below 6 can only come from a negative length or an int overflow, and either one is
      // rejected.
      if (i < 6) {
         com.calbeza.android.simple.tool.LogUtil.logError("Link", "  readData2 Exception");
         throw new Exception();
      }
      // 按实际收到的数据逐块增长缓冲区
      ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(i, 8192));
      body.write(abyte0, 0, 6);

      // A timeout of 0 reads in chunks of up to 8192 bytes; any other value reads one byte at a
      // time. Both loops stop at exactly the total and throw on a short stream, so the result
      // holds the head plus exactly the declared length.
      if (timeout == 0) {
         try {
            byte[] chunk = new byte[Math.min(i - 6, 8192)];
            // i is reused here: its total is kept in endPos, and from now on i holds each read's
            // count, which advances startPos.
            for (startPos = 6, endPos = i; startPos < endPos; startPos += i) {
               // Each read asks for no more than what is left, so bytes belonging to a following
               // packet are never taken.
               i = input.read(chunk, 0, Math.min(chunk.length, endPos - startPos));
               if (i <= 0) {
                  throw new Exception();
               }
               body.write(chunk, 0, i);
            }

         } catch (Exception _ex) {
            com.calbeza.android.simple.tool.LogUtil.logError("Link", "  readData3 Exception");
            throw new Exception();
         }
      } else {
         for (startPos = 6, endPos = i; startPos < endPos; startPos++) {
            try {
               int c = input.read();
               if (c < 0)
                  throw new Exception();
               body.write(c);
            } catch (Exception _ex) {
               com.calbeza.android.simple.tool.LogUtil.logError("Link", "  readData3 Exception");
               throw new Exception();
            }
         }
      }
      byte abyte1[] = body.toByteArray();
      LogUtil.logError("Link", "  abyte0.length = " + abyte1.length);
      return abyte1;
   }

   /** 直接连接服务器 */
   private byte[] sendToServer(byte[] outData) throws Exception {
      int step=0;                               // 错误发生的步骤
      try {

         // 连接未建立或已断开时重新连接
         if (socket == null || socket.isClosed() || socket.isOutputShutdown() || socket.isInputShutdown()
               || input == null || output == null) {
            // The reconnect check covers closed or shut-down sockets and streams that
            // closeConnection2 has cleared; on success the socket stays open for the next call.
            connectTime = System.currentTimeMillis();
            if (MainConfig.useSsl) {
               socket = LinkManager.socketFactory.getSslContext().getSocketFactory()
                     .createSocket();
            } else {
               socket = new Socket();
            }
            LogUtil.logError("getAns", host + ":" + port);
            socket.connect(new InetSocketAddress(host, port), 3000);
            // An SSL session that fails the default HTTPS hostname check for host throws while
            // step is still 0, so it is reported as a connection failure.
            if (MainConfig.useSsl && !HttpsURLConnection.getDefaultHostnameVerifier()
                  .verify(host, ((SSLSocket) socket).getSession())) {
               throw new SSLPeerUnverifiedException(host);
            }
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
         }
         
         // 发送
         step = 1;
         try {
            if (useHttpHeader) {
               String s = buildHttpHeader(outData.length, host, port);
               // The header is encoded as GBK and written before the body, and one flush sends
               // both.
               byte[] abyte0 = s.getBytes("GBK");
               output.write(abyte0);
            }
            output.write(outData);
            output.flush();
         } catch (Exception e) {
            LogUtil.logError("error", "联网异常\r\n" + LogUtil.stackTraceToString(e));
            throw e;
         }
         
         // 读取
         step = 2;
         // The reply's HTTP header is skipped only when one was sent, which keeps the two
         // directions matched.
         if (useHttpHeader) {
            skipHeader(input);
         }
         lastActiveTime = System.currentTimeMillis();
         // The direct path always reads in chunks, passing 0 instead of the timeout field.
         byte[] inData = readResponse(input, 0);
         return inData;
      } catch (Exception e) {
         LogUtil.logError("Link", host + ":" + port + "\r\n" + e + "\r\n" + LogUtil.stackTraceToString(e));
         // Every failure closes the socket so the next call reconnects, and the rethrown message
         // begins with the text for the step that failed.
         closeConnection2();
         throw new Exception(getErrorMessage(step) + e.getMessage());
      }

   }
   
   /** 通过代理连接 */
   private byte[] sendToAltServer(byte[] outData) throws Exception {
      // Proxy path: a new connection per request, always closed in finally. The HTTP header is
      // always added, whatever the mode. The proxy port comes from proxyPort.
      final MainConfig appContext = MainConfig.getInstance();
      int step=0;                               // 错误发生的步骤
      try {
         connectTime = System.currentTimeMillis();
         socket = null;
         input = null;
         output = null;
         if (MainConfig.useSsl) {
            socket = LinkManager.socketFactory.getSslContext().getSocketFactory()
                  .createSocket();
         } else {
            socket = new Socket();
         }
         socket.connect(new InetSocketAddress(appContext.proxyHost,
               appContext.proxyPort), 3000);
         if (MainConfig.useSsl && !HttpsURLConnection.getDefaultHostnameVerifier()
               .verify(appContext.proxyHost, ((SSLSocket) socket).getSession())) {
            throw new SSLPeerUnverifiedException(appContext.proxyHost);
         }
         LogUtil.logError("getAns", appContext.proxyHost + ":"
               + appContext.proxyPort);
         input = new DataInputStream(socket.getInputStream());
         output = new DataOutputStream(socket.getOutputStream());
         String s = buildHttpHeader(outData.length, host, port);
         byte abyte0[] = s.getBytes("GBK");
         // step stays 0 through connect, hostname check and header build, so failures there are
         // reported as connection errors.
         step=1;
         output.write(abyte0);
         output.write(outData);
         output.flush();
         step=2;
         skipHeader(input);
         // Unlike the direct path, the body is read in the mode chosen by the timeout field.
         byte abyte1[] = readResponse(input, timeout);
         return abyte1;
      } catch (Exception e) {
         // Failures are not logged here, and the finally block still closes the connection on both
         // success and failure.
         throw new Exception(getErrorMessage(step) + e.getMessage());
      } finally {
         closeConnection2();
      }
   }

   /** 关闭连接 */
   public final void closeConnection2() {
      // Closes input, output and socket in that order, ignores close errors and nulls each field.
      // A second call therefore does nothing, and the next direct send finds null fields and
      // reconnects.
      com.calbeza.android.simple.tool.LogUtil.logError("Link", "###########closeConnection()");
      if (input != null) {
         try {
            input.close();
         } catch (Exception _ex) {
         }
         input = null;
      }
      if (output != null) {
         try {
            output.close();
         } catch (Exception _ex) {
         }
         output = null;
      }
      if (socket != null) {
         try {
            socket.close();
            LogUtil.logError("closestocket", connectTime + " close: " + host);
         } catch (Exception _ex) {
         }
         socket = null;
      }
   }
   
   /** 重试 */
   public byte[] sendWithRetry(byte[] outData, int retry) throws Exception {
      // connectType 1 routes through the proxy. retry n allows up to n attempts while
      // LinkManager.linkActive holds, and detectConnectType runs before each retry.
      final MainConfig appContext = MainConfig.getInstance();
      try {
         LogUtil.logError("Link", "getAns;retry=" + retry);
         // connectType is read again on each attempt, so a detectConnectType call between retries
         // can switch paths.
         if (appContext.connectType == 1) {// 代理
            return sendToAltServer(outData);
         }
         return sendToServer(outData);
      } catch (Exception e) {
         LogUtil.logError("LinkThread", "getAns;" + "Exception");
         // Example: with retry 3 and every attempt failing, three attempts run before the last
         // throw, whose message adds the innermost error text; retry 0 or 1 makes a single
         // attempt.
         if (retry > 1 && LinkManager.linkActive) {
            MainConfig.detectConnectType();
            return sendWithRetry(outData, retry - 1);
         }
         throw new Exception("连接服务器失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！"
               + "如仍然有问题，请检查无线网络信号是否良好或重启设备" + e.getMessage());
      }
   }

}
