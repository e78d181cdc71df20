/*
 * Builds a request from the given properties, encrypts it into a length-prefixed binary packet
 * when constructed, and exchanges it with a server over a TCP socket. getAnswer picks the route
 * from MainConfig.connectType: either direct to host:port, with an optional HTTP header, or
 * through the configured proxy wrapped in an HTTP POST, and it retries on failure. readPacket
 * reads the reply packet after any HTTP header is skipped. fetchJson validates the reply, and
 * parseResponse splits its text into GRID blocks and KEY=VALUE pairs, filling grids, values and
 * json for callers. The socket and streams live in fields between calls and closeStreams drops
 * them after a failure.
 */
package com.calbeza.android.simple.net;

import com.Encrypt;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.ByteUtil;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connector
{
    /**
     * Reused across sendAndRead calls while it stays open; closeStreams sets it back to null so
     * the next call reconnects.
     */
    public Socket           socket;
    private DataInputStream input;
    private DataOutputStream output;
    String host;
    int port;
    /**
     * Copied from connectType once at construction and used only to derive sendHeader; getAnswer
     * reads connectType afresh on every attempt.
     */
    int connMode;
    /**
     * Passed to readPacket by sendViaBackup as the read mode: 0 reads in chunks, any other value
     * reads one byte at a time.
     */
    int readTimeout;
    /**
     * When true, sendAndRead writes an HTTP header before the packet and skips an HTTP header in
     * the reply.
     */
    boolean sendHeader;
    /**
     * Encoded request packet from the constructor; stays null when params held no action, and
     * getAnswer then returns null without connecting.
     */
    byte[] request;
    /**
     * Uppercased keys mapped to values from the last parsed reply, so getValue lookups ignore
     * case.
     */
    Map values;
    /**
     * GRID tag name mapped to that block's lines from the last parsed reply.
     */
    Map grids;
    /**
     * Replaced by each parseResponse call; holds grids as arrays and values as strings, and
     * fetchJson returns it as text.
     */
    JSONObject json;
    /**
     * Sent as the ZLib line and also passed to ResponsePacket.validate when checking the reply.
     */
    String version;
    public Connector(String str, int i, String label, String extra, Properties defaults, Properties params, Properties extras, boolean useChannel)
    {
        tag = "Connector";
        timeoutHint = "可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
        connectFailHint = "连接服务器失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
        sendFailHint = "发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
        receiveFailHint = "接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
        socket = null;
        input = null;
        output = null;
        request = null;
        values = new HashMap();
        grids = new HashMap();
        json = new JSONObject();
        host = str;
        port = i;
		version = useChannel ? ResponsePacket.channel : "2";
        connMode = MainConfig.getInstance().connectType;
        readTimeout = MainConfig.getInstance().proxyType;
        // connMode 0 or 3 means the direct route wraps the packet in HTTP; other modes send the
        // raw packet.
        sendHeader = connMode == 0 || connMode == 3;
        boolean withMobileCode = true;
        // action, address and defaultport are taken out of params rather than sent as lines, and
        // mobiletype, cfrom, tfrom, token and zlib are dropped because buildRequest writes its
        // own; every other key goes out lowercased as "key=value\r\n".
        Enumeration enumeration = params.propertyNames();
        String action = "";
        String reqStr;
        for(reqStr = ""; enumeration.hasMoreElements();)
        {
            String key = (String)enumeration.nextElement();
            String value = params.getProperty(key);
            String lowerKey = key.toLowerCase();
            if(lowerKey.equals("action"))
                action = value;
            else
            if(lowerKey.equals("address"))
                host = value;
            else
            if(lowerKey.equals("defaultport"))
                port = AppUtil.parseIntOr(value);
            else
            if(!lowerKey.equals("mobiletype") && !lowerKey.equals("cfrom") && !lowerKey.equals("tfrom") && !lowerKey.equals("token") && !lowerKey.equals("zlib"))
                if(lowerKey.equals("mobilecode"))
                {
                    // a real code replaces the generated one; a "($...)" placeholder does not
                    if(!AppUtil.isNullOrEmpty(value) && (value.indexOf("($") < 0 || value.indexOf(")") <= 0))
                    {
                        // A caller value such as "abc" is sent as is and buildRequest omits its
                        // own MobileCode line; an empty value or a "($...)" placeholder keeps the
                        // generated one.
                        withMobileCode = false;
                        reqStr = (new StringBuilder(String.valueOf(reqStr))).append(lowerKey).append("=").append(value).append("\r\n").toString();
                    }
                } else
                {
                    reqStr = (new StringBuilder(String.valueOf(reqStr))).append(lowerKey).append("=").append(value).append("\r\n").toString();
                }
        }

        // No request is built without an action; exceptions from encoding are swallowed here, so
        // request holds whatever the last completed assignment gave it.
        if(action.length() > 0)
            try
            {
                // The generated lines from buildRequest come first, followed by the lines copied
                // from params.
                reqStr = (new StringBuilder(String.valueOf(buildRequest(action, 0, withMobileCode, version)))).append(reqStr).toString();
                request = reqStr.getBytes("UTF-8");
                request = encodePacket(request);
            }
            catch(Exception exception) { }
        // Only the logged copy has its Token value masked; the bytes sent keep the real token.
        LogUtil.logError(tag, (new StringBuilder("reqStr=")).append(reqStr.replaceAll("Token=[^\r\n]*", "Token=***")).toString());
    }

    /**
     * Builds a POST header whose Content-Length is the packet size and which names host:port in
     * both X-Online-Host and Host, ending with the blank line; callers encode it as GBK.
     */
    private final String buildHttpHeader(int contentLength, String host, int port)
    {
        StringBuffer buffer = new StringBuffer();
        String portText = (new StringBuilder()).append(port).toString();
        String lengthText = (new StringBuilder()).append(contentLength).toString();
        buffer.append("POST ").append("/ HTTP/1.1\r\n").append("X-Online-Host: ").append(host).append(":").append(portText).append("\r\n").append("Content-Type: application/octet-stream\r\n").append("Accept: application/octet-stream, */*\r\n").append("User-Agent: Nokia6230i/2.0 (03.25) Profile/MIDP-2.0 Configuration/CLDC-1.1\r\n").append("LoginType:type=32,Option=32768,ver=774\r\n").append("Content-Length: ").append(lengthText).append("\r\n").append("Host: ").append(host).append(":").append(portText).append("\r\n\r\n");
        return buffer.toString();
    }

    // Skips the HTTP response header up to and including the blank line
    private final void skipHeaderEnd(DataInputStream stream) throws Exception
    {
        int read;
        do
        {
            // Reads from the input field, not from the stream argument; the end of the stream
            // before the blank line is an error.
            read = input.read();
            if(read < 0)
                throw new Exception();
        } while(read != 13 || input.read() != 10 || input.read() != 13 || input.read() != 10);
    }

    // Reads a packet: 6-byte head (code 2003 and body length) followed by the body
    private byte[] readPacket(DataInputStream stream, int readTime) throws Exception
    {
            int currentLen = 0;
			final int headLen =6;
			byte[] head = new byte[headLen];
			int bodyLen;
			byte[] data;
            // Loops because one read may return fewer than the 6 head bytes.
            do{
            	int len;
            	try{
	            	len =  stream.read(head, currentLen, headLen - currentLen);
	            	if(len < 0){
	            		throw new Exception();
	            	}
            	} catch (Exception e) {
            		throw new Exception();
				}
                currentLen += len;
            }while(currentLen < headLen);

            ResponsePacket head2 =new ResponsePacket();
			// The first two head bytes give the packet code and the next four give the body
			// length, both read with ResponsePacket.readBcd.
			int code = head2.readBcd(head, 0, 2);
			if(code != 2003)
			{
				LogUtil.logError(tag, "  readData2 Exception");
				throw new Exception();
			}
			int bodySize = head2.readBcd(head, 2, 4);
			// Rejects negative lengths and lengths that would overflow when the 6 head bytes are
			// added.
			if(bodySize < 0 || bodySize > Integer.MAX_VALUE - headLen)
			{
				LogUtil.logError(tag, "  readData2 Exception");
				throw new Exception();
			}
			// bodyLen counts the head too, and currentLen is 6 at this point, so the loops below
			// read exactly bodySize bytes.
			bodyLen = headLen  + bodySize;
			// the buffer grows with the bytes actually received, not with the announced length
			ByteArrayOutputStream received = new ByteArrayOutputStream(headLen + Math.min(bodySize, 8192));
			received.write(head, 0, headLen);
			
			if(readTime == 0)
			{
				// Example: bodySize 20000 gives an 8192-byte chunk, and the reads take 8192, 8192
				// and a last one capped at 3616. A zero-length body skips the loop because
				// currentLen already equals bodyLen.
				byte[] chunk = new byte[Math.min(bodySize, 8192)];
				while(currentLen < bodyLen)
				{
					int len;
					try{
						// A read returning 0 is also treated as failure, since a blocking read
						// only returns 0 when asked for 0 bytes.
						len = stream.read(chunk, 0, Math.min(chunk.length, bodyLen - currentLen));
						if(len <=0 ){
							throw new Exception();
						}
					}catch (Exception e) {
						LogUtil.logError(tag, "  readData3 Exception");
						throw new Exception();
					}
					received.write(chunk, 0, len);
					currentLen += len;
				}
			}
			else
			{
				// Single-byte reads, used when readTime is not 0.
				for(currentLen = headLen; currentLen < bodyLen;)
					try
					{
						int len = stream.read();
						if(len < 0)
							throw new Exception();
						received.write(len);
						currentLen++;
					}
					catch(Exception e)
					{
						LogUtil.logError(tag, "  readData3 Exception");
						throw new Exception();
					}

			}
			// The returned array still begins with the 6-byte head.
			data = received.toByteArray();
            LogUtil.logError(tag, "  abyte0.length = "+data.length);
			return data;
    }

    /**
     * Picks a failure message by stage: 1 for sending, 2 for receiving, and any other value for
     * connecting.
     */
    private String getErrorMessage(int stage)
    {
        String message;
        switch(stage)
        {
        default:
            message = "连接服务器失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
            break;

        case 1:
            message = "发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
            break;

        case 2:
            message = "接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
            break;
        }
        return message;
    }

    // Sends over the kept connection (reconnecting if needed) and reads the answer packet
    private byte[] sendAndRead(byte[] data) throws Exception
    {
        // Stays 0 through connecting and writing and becomes 2 before reading, so the rethrown
        // message names either the connect or the receive stage.
        int stage = 0;
            try
            {
                // A new connection is opened only when the kept one is missing, closed or half
                // shut; otherwise the open socket is reused.
                if (socket == null || socket.isClosed() || socket.isOutputShutdown()
                        || socket.isInputShutdown() || input == null || output == null) {
                    socket = new Socket();
                    // Connect waits at most 3 seconds, while reads time out after
                    // MainConfig.timeoutSeconds.
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    socket.setSoTimeout(MainConfig.getInstance().timeoutSeconds * 1000);
                    input = new DataInputStream(socket.getInputStream());
                    output = new DataOutputStream(socket.getOutputStream());
                }
                // Write failures are logged here and not rethrown, so control continues to the
                // read below.
                try {
                    String header;

                    if (sendHeader) {
                        header = buildHttpHeader(data.length, host, port);
                        output.write(header.getBytes("GBK"));
                    }
                    output.write(data);
                    output.flush();
                } catch (Exception e) {
                    LogUtil.logError("error", "联网异常\r\n" + LogUtil.stackTraceToString(e));
                }
                stage = 2;
                if(sendHeader)
                    skipHeaderEnd(input);
                return readPacket(input, 0);
            }
            catch(Exception exception)
            {
                // The streams are closed so that the next call opens a fresh connection; the
                // thrown message is the stage text followed by the original exception's message.
                LogUtil.logError(tag, (new StringBuilder(String.valueOf(host))).append(":").append(port).append("\r\n").append(exception).append("\r\n").append(LogUtil.stackTraceToString(exception)).toString());
                closeStreams();
                throw new Exception((new StringBuilder(String.valueOf(getErrorMessage(stage)))).append(exception.getMessage()).toString());
            }
    }

    /**
     * Always opens a new connection to the configured proxy and sends the HTTP header, whose
     * host:port name the target server; the finally block closes it, so nothing is reused.
     */
    private byte[] sendViaBackup(byte[] data) throws Exception
    {
        int stage = 0;
        byte result[];
        try
        {
            MainConfig config = MainConfig.getInstance();
            socket = null;
            input = null;
            output = null;
            socket = new Socket();
            socket.connect(new InetSocketAddress(config.proxyHost, config.proxyPort), 3000);
            socket.setSoTimeout(config.timeoutSeconds * 1000);
            LogUtil.logError("getAns",(new StringBuilder(String.valueOf(config.proxyHost))).append(":").append(config.proxyPort).toString());
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            byte[] header = buildHttpHeader(data.length, host, port).getBytes("GBK");
            // Set just before writing, so a failure while connecting keeps stage 0.
            stage = 1;
            output.write(header);
            output.write(data);
            output.flush();
            stage = 2;
            skipHeaderEnd(input);
            result = readPacket(input, readTimeout);
        }
        catch(Exception exception)
        {
            String message = getErrorMessage(stage);
            throw new Exception((new StringBuilder(String.valueOf(message))).append(exception.getMessage()).toString());
        }
        finally{
            closeStreams();
        }
        return result;
    }

    /**
     * Returns "" when every attempt fails, when validation fails, or on any exception; otherwise
     * it returns the parsed reply as JSON text.
     */
    public String fetchJson(){
        String result = "";
        try {
            byte[] answer= getAnswer(10);	//最多尝试10次
            ResponsePacket packet = new ResponsePacket(0, 0, null);
            packet.buffer = answer;
            if(packet.validate(2003, version)){
                parseResponseBytes(packet.buffer, packet.offset, packet.buffer.length);
                result=json.toString();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns "" when nothing has been parsed, when s is null, or when the key is absent; s is
     * uppercased to match the stored keys.
     */
    public String getValue(String s)
    {
        String value = "";
        if(getValueCount() > 0 && s != null)
        {
            String upperKey = s.toUpperCase();
            value = values.containsKey(upperKey) ? (String)values.get(upperKey) : "";
        }
        return value;
    }

    /**
     * Writes Action, Reqno, MobileCode (optional), MobileType, cfrom, tfrom, Token and ZLib
     * (optional) in that order, each ending in CRLF. tokenType 1 and 2 pick other token texts, and
     * every other value uses primaryText, which updateToken refreshes.
     */
    public String buildRequest(String action, int tokenType, boolean withMobileCode, String version)
    {

        String ver = "3";
        String req = "";
        req = (new StringBuilder(String.valueOf(req))).append("Action=").append(action).append("\r\n").toString();
        // Reqno is the current time in milliseconds.
        req = (new StringBuilder(String.valueOf(req))).append("Reqno=").append(System.currentTimeMillis()).append("\r\n").toString();
        if(withMobileCode)
            req = (new StringBuilder(String.valueOf(req))).append("MobileCode=").append(MainConfig.mobileCode).append("\r\n").toString();
        req = (new StringBuilder(String.valueOf(req))).append("MobileType=").append(ver).append("\r\n").toString();
        req = (new StringBuilder(String.valueOf(req))).append("cfrom=").append(MainConfig.getInstance().fromCode).append("\r\n").toString();
        req = (new StringBuilder(String.valueOf(req))).append("tfrom=").append(MainConfig.deviceInfo.uiName).append("\r\n").toString();
        String token;
        switch(tokenType)
        {
        case 1:
            token = ResponsePacket.secondaryText;
            break;

        case 2:
            token = ResponsePacket.extraText;
            break;

        default:
            token = ResponsePacket.primaryText;
            break;
        }
        req = (new StringBuilder(String.valueOf(req))).append("Token=").append(token).append("\r\n").toString();
        if(!AppUtil.isNullOrEmpty(version))
            req = (new StringBuilder(String.valueOf(req))).append("ZLib=").append(version).append("\r\n").toString();
        return req;
    }

    // Splits the text into <GRID...> blocks (lines per grid) and KEY=VALUE lines
    public void parseResponse(String s, Map gridMap, Map valueMap)
    {
        int gridStart = s.indexOf("<GRID");
        int tagEnd = -1;
        LinkedList parts = new LinkedList();

        json =  new JSONObject();
        if(gridMap != null)
            gridMap.clear();
        if(valueMap != null)
            valueMap.clear();
        int k = 0;
        for(int l = s.length(); k < l;)
        {
            if(gridStart >= 0)
                tagEnd = s.indexOf(">", gridStart);
            // tagEnd is not reset between grids, so once no further "<GRID" exists it stays below
            // k and the remaining text becomes a plain part.
            if(tagEnd < k)
            {
                String rest = s.substring(k);
                parts.add(rest);
                break;
            }
            if(tagEnd > k)
            {
                String before = s.substring(k, gridStart);
                parts.add(before);
            }
            String tagName = s.substring(gridStart + 1, tagEnd);
            int closeStart = s.indexOf((new StringBuilder("</")).append(tagName).append(">").toString(), tagEnd);
            // A missing closing tag gives -1, so everything from k, including the open tag, is
            // treated as plain text.
            if(closeStart < k)
            {
                String rest = s.substring(k);
                parts.add(rest);
                break;
            }
            if(gridMap != null)
            {
                // The body starts right after "<" + tag + ">", which is 2 characters longer than
                // the tag name.
                String body = s.substring(gridStart + tagName.length() + 2, closeStart);
                String lines[] = body.split("\r\n");
                gridMap.put(tagName, lines);
                JSONArray jsonObject = new JSONArray();
                for(int i2 = 0;i2<lines.length;i2++){
                	jsonObject.put(lines[i2]);
                }
                try {
					json.put(tagName.toUpperCase(), jsonObject);
				} catch (JSONException e) {
					LogUtil.logError(this.tag,"JSONObject1:"+tagName+" error");
				}
            }
            // Skips the closing tag, whose "</" and ">" add 3 characters to the name.
            k = closeStart + tagName.length() + 3;
            gridStart = s.indexOf("<GRID", k);
        }

        if(valueMap != null)
        {
            for(int p = 0; p < parts.size(); p++)
            {
                String part = (String)parts.get(p);
                String lines[] = AppUtil.splitToArray(part, "\r\n");
                for(int n = 0; n < lines.length; n++)
                {
                    String line = lines[n];
                    int eq = line.indexOf("=");
                    // Lines with no "=" or starting with "=" are skipped; a later duplicate key
                    // overwrites an earlier one, and the value may be empty.
                    if(eq > 0 && eq < line.length())
                    {
                        String key = line.substring(0, eq).toUpperCase();
                        String value = line.substring(eq + 1);
                        LogUtil.logError("Connector", (new StringBuilder(String.valueOf(key))).append("=").append(key.equals("TOKEN") ? "***" : value).toString());
                        valueMap.put(key, value);
						try {
                            json.put(key, value);
						} catch (JSONException e) {
							LogUtil.logError(this.tag,"JSONObject2:"+key+" error");
						}
                    }
                }
            }

        }
    }
    
    /**
     * Returns false for null or empty input, when no KEY=VALUE pair was found, or when the Action
     * value is empty. The token is stored whenever pairs exist, even when Action is missing.
     */
    public boolean parseResponseBytes(byte[] bytes, int offset, int length)
    {
        boolean flag = true;
        values.clear();
        grids.clear();
        String action;
        String text;
        if(bytes == null || length < 1)
        {
            flag = false;
            action = null;
        } else
        {
            text = ByteUtil.decode(bytes, offset, length, "UTF-8");


            LogUtil.logError(tag, "strSrc.length()="+text.length());
            if(text == null || text.length() <= 0)
            {
                flag = false;
                action = null;
            } else
            {
                parseResponse(text, grids, values);
                if(getValueCount() <= 0)
                {
                    flag = false;
                } else
                {
                    updateToken();
                    action = getValue("Action");
                    if(action == null || action.length() <= 0)
                        flag = false;
                }
            }
        }

        return flag;
    }


    public byte[] getAnswer(int i) throws Exception
    {
        if(request == null)
        {
            return null;
        }
        else
        {

            MainConfig config = MainConfig.getInstance();
            byte answer[];
            try
            {
                // Type 1 goes through the proxy and every other type goes direct. Each retry reads
                // the type again, because detectConnectType may change it between attempts.
                if(config.connectType == 1)
                    answer = sendViaBackup(request);
                else
                    answer = sendAndRead(request);
            }
            catch(Exception exception)
            {
                LogUtil.logError(tag, "getAns;Exception");
                // A call with i gives at most i attempts; detectConnectType runs before each repeat,
                // and the last failure's message is rethrown.
                if(i > 1)
                {
                    MainConfig.detectConnectType();
                    answer = getAnswer(i - 1);
                } else
                {
                    throw new Exception(exception.getMessage());
                }
            }
            return answer;
        }
    }

    // Encrypted body prefixed by the code 2003 and the body length, little-endian
    public byte[] encodePacket(byte[] bs)
    {
        byte[] packet = null;
        int j;
        if(bs != null)
        {
            byte[] packBody = Encrypt.encrypt(bs);
            j = packBody.length;
            packet = new byte[j + 6];
            packet[0] = -45;
            packet[1] = 7;
            packet[2] = (byte)j;
            packet[3] = (byte)(j >> 8);
            packet[4] = (byte)(j >> 16);
            packet[5] = (byte)(j >> 24);
            System.arraycopy(packBody, 0, packet, 6, j);
        }
        return packet;
    }
    /**
     * Close errors are ignored and each field is set to null, so sendAndRead sees a missing
     * connection and reconnects.
     */
    public final void closeStreams()
    {
        if(input != null)
        {

            try
            {
                input.close();
            }
            catch(Exception e) { }
            input = null;
        }
        if(output != null)
        {

            try
            {
                output.close();
            }
            catch(Exception e) { }
            output = null;
        }
        if(socket != null)
        {

            try
            {
                socket.close();
            }
            catch(Exception e) { }
            socket = null;
        }
    }

    /**
     * Gives -1 only if values is null; the constructor always creates the map.
     */
    public int getValueCount()
    {
        int i = values != null ? values.size() : -1;
        return i;
    }

    /**
     * Copies a non-empty Token from the last reply into ResponsePacket.primaryText, which
     * buildRequest sends for tokenType 0 on later requests.
     */
    public void updateToken()
    {
        String s = getToken();
        if(s != null && s.length() > 0)
            ResponsePacket.primaryText = s;
    }

    public final String getToken()
    {
        String s = getValue("Token");
        if(s == null || s.length() < 1)
            s = "";
        return s;
    }

    /**
     * Log tag for the messages written by this class.
     */
    final String tag;
    private final String timeoutHint;
    private final String connectFailHint;
    private final String sendFailHint;
    private final String receiveFailHint;
}
