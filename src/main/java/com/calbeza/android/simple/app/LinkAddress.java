/*
 * Picks the server address for one link type. The constructor loads a host list and port from
 * system settings for that type, builds addressConfig text holding HoleAddress and QZAddress
 * lines, then calls refreshAddress. Host lists are '&'-separated entries ending in '&';
 * refreshAddress takes one entry, at random or the first, stores it in address and keeps the other
 * entries as the new list. When a list runs short it is refilled from addressConfig. With
 * forcePort set, the qzAddress list is used instead of host.
 */
package com.calbeza.android.simple.app;

import com.calbeza.android.simple.tool.LogUtil;

import java.util.Random;

public class LinkAddress {

    /**
     * Selects which settings keys applyLinkType reads, 0 to 3; any other value loads nothing.
     */
    public int linkType;
    /**
     * Set from the type's port setting, 7778 when negative; kept unchanged across reloads while
     * forcePort is true.
     */
    public int port;   //端口号

    /**
     * Copy of host right after loading, before refreshAddress trims it; buildHoleAddress writes it
     * as HoleAddress.
     */
    public String lastHost; //服务器地址
    public String qzAddress; //请求地址
    public String host;
    public String address; //地址
    public boolean forcePort; //指定服务器,指定端口
    /**
     * Before a refresh it holds the address in use; a completed refresh leaves the remaining host
     * list in it instead. Failed refreshes restore address from it.
     */
    public String previousAddress; //记录上一地址
    /**
     * Key=value lines read through MainConfig.getConfigValue; null until buildHoleAddress finds a
     * valid lastHost.
     */
    public String addressConfig;

    public LinkAddress(int linkType) {
        this.linkType = linkType;
        applyLinkType();
        
        buildHoleAddress();

        refreshAddress(null, "new Address(" + linkType + ")");
    }

    /**
     * 地址是否有效
     */
    public static boolean isValidAddress(String str) {
        // Null or shorter than 3 characters counts as invalid; no other check is made.
        return str != null && str.length() >= 3;
    }
    
    /**
     * Reloads host, lastHost and port for the current linkType; also used to recover after a
     * failed refresh.
     */
    public void applyLinkType() {
        switch (linkType) {
            case 0:
                loadHqHost();
                break;
            case 1:
                loadJyHost();
                break;
            case 2:
                loadZxHost();
                break;
            case 3:
                loadJhHost();
                break;
        }
    }
    
    /**
     * Chooses a new address and leaves the unused entries in host or qzAddress. tag and srcAdr
     * only feed the log note, and str collects a debug trail that is logged when no address
     * results.
     */
    public void refreshAddress(ResponsePacket tag, String srcAdr) {
        String s, ex, str;
        str = "";
        
        previousAddress = address;
        address = "";
        
        try {
            str += "b.m_bForceAddressPort=" + forcePort;
            str += "\r\nb.m_sCommAddress=" + host;
            if (forcePort) {
                // Forced mode draws from qzAddress, refilled from addressConfig when too short,
                // and always picks at random.
                if (!isValidAddress(qzAddress))  qzAddress = MainConfig.getConfigValue(addressConfig, "QZAddress");
                if (isValidAddress(qzAddress)) {
                    s = qzAddress;
                    
                    ex = srcAdr + ";" + (tag != null ? tag.command : -1);
                    String[] parts = parseAddressResult(s, ex, true);
                    
                    address = parts[0];
                    qzAddress = parts[1];
                    
                    // Taking the last entry leaves an empty remainder, so the list is refilled
                    // from addressConfig.
                    if (!isValidAddress(qzAddress)) qzAddress =  MainConfig.getConfigValue(addressConfig, "QZAddress");
                } else {
                    // No usable list: address stays what it was before the call.
                    address = previousAddress;
                }
            } else {
                if (!isValidAddress(host)) host = MainConfig.getConfigValue(addressConfig, "HoleAddress");

                // Random pick unless featureP is supported, in which case the first entry is
                // taken.
                boolean round = !MainConfig.deviceInfo.supportsFeatureP;
                ex = srcAdr + ";" + (tag != null ? tag.command : -1);
                
                String[] parts = parseAddressResult(host, ex, round);
                if (isValidAddress(parts[0])) {
                    address = parts[0];
                    host = parts[1];
                } else {
                    // Invalid pick: settings and config are reloaded, the old address is kept, and
                    // the method returns without the fallback or log below.
                    applyLinkType();
                    buildHoleAddress();
                    
                    address = previousAddress;
                    return;
                }
            }

            // Stored in forced mode too, where host was not changed.
            previousAddress = host;
        } catch (Exception ex2) {
            //刷新外网地址
            applyLinkType();
            buildHoleAddress();
            
            address = previousAddress; //发出的是旧地址
        }
        
        str += "\r\naddress=" + address;
        // Fallback when address is still empty: take qzAddress if forced and valid, else host
        // (refilled from config if empty), drop one leading '&' and cut at the next '&'. Example:
        // &A1&B2& becomes A1&B2& and then A1.
        if (AppUtil.isNullOrEmpty(address)) {
            if (forcePort) s = qzAddress;
            else s = host;

            if (!isValidAddress(s)) s = host;
            
            if (AppUtil.isNullOrEmpty(s)) {
                host = MainConfig.getConfigValue(addressConfig, "HoleAddress");
                
                if (forcePort) s = qzAddress;
                else s = host;
    
                if (!isValidAddress(s)) s = host;
            }
            
            if (s.startsWith("&")) {
                s = s.substring(1, s.length());
            }
            int pos = s.indexOf("&");
            if (pos > 0) {
                address = s.substring(0, pos);
            } else {
                address = s;
            }
        }

        str += ";address=" + address;

        // The log entry is linkType;address, or the debug trail when address is empty.
        ex = AppUtil.isNullOrEmpty(address) ? "str=" + str : address;

        s = linkType + ";" + ex;
        LogUtil.logInfo("LinkGetAddress", s);
    }

    /**
     * Splits off the first entry: A1&B2&C3& gives A1 and B2&C3&. The rest gets a trailing '&' when
     * longer than 3 characters. If the first '&' is at index 0 or absent, both parts stay null.
     */
    public String[] splitFirstAddress(String address, int nPos) {
        String[] parts = new String[2];
        int pos = address.indexOf('&');
        if (pos > 0) {
            parts[0] = address.substring(0, pos); //取一个地址
            String s;
            if (pos >= address.length()) {
                s = "";
            } else {
                s = address.substring(pos + 1, address.length());
            }
            parts[1] = s;
            
            if (!parts[1].endsWith("&") && parts[1].length() > 3) parts[1] += "&";
        }
        
        return parts;
    }

    public String[] parseAddressResult(String str, String tag, boolean isRegister) {
        LogUtil.logInfo("GetAddressResult", "nLinkType=" + linkType + ";note=" + tag + ";GetAddressResult:" + str);
        String addressResult = str;
        String[] rt = new String[2];
        rt[0] = "";
        rt[1] = "";

        // Null or under 3 characters returns two empty strings. Otherwise a trailing '&' is
        // ensured so the '&' count equals the entry count: AAA&BBB becomes AAA&BBB& with count 2;
        // if counting throws, 1 is used.
        if (addressResult != null && addressResult.length() >= 3) {
            if (!addressResult.endsWith("&")) addressResult = addressResult + '&';
            int nPos = 1;
            try {
                nPos = ResponsePacket.countChar(addressResult, '&');
            } catch (Exception ex) {
            }

            if (isRegister) {
                rt = pickRandomAddress(addressResult, nPos);
            } else {
                rt = splitFirstAddress(addressResult, nPos);
            }
        }

        return rt;
    }

    /**
     * Takes a random entry and returns it with the other entries joined as the rest. The index is
     * the random value modulo addressCount made non-negative, so 0 to addressCount-1. Example:
     * A&B&C& with count 3 and index 1 gives B and A&C&. If the index passes the last '&', both
     * parts stay null.
     */
    public String[] pickRandomAddress(String address, int addressCount) {
        String[] parts = new String[2];

        int pos = Math.abs(new Random().nextInt() % addressCount);

        int currentPos = 0;
        int nThisPos = 0;
        int nLastPos = 0;
        String str = "";
        String str2 = "";
        
        nThisPos = address.indexOf('&', 0);
        while (nThisPos >= 0) {
            if (pos == currentPos) { //抽签抽到的就是它了
                str = address.substring(nLastPos, nThisPos); //取这个地址
                //剩下的地址作为备用
                if (nLastPos > 0) {
                    str2 = address.substring(0, nLastPos);
                }

                // Text after the chosen entry's '&' is appended to the text before it, keeping
                // each '&' separator.
                str2 += (nThisPos >= address.length()) ? "" : address.substring(nThisPos + 1, address.length());

                parts[0] = str;
                parts[1] = str2;
                if (!parts[1].endsWith("&") && parts[1].length() > 3) parts[1] += "&";

                break;
            }

            nLastPos = nThisPos + 1;
            nThisPos = address.indexOf('&', nLastPos);
            currentPos++;
        }

        return parts;
    }
    
    /**
     * Reads this type's host list and port from system settings; a trailing '&' is ensured so the
     * list parses as entries. While forcePort is set the previous port is put back, and a negative
     * port becomes 7778. The other loaders follow the same steps with their own keys.
     */
    public void loadZxHost() {
        host = MainConfig.getSystemSetting().getValue("tztZxHost");
        if (!host.endsWith("&")) host += "&";
        
        lastHost = host;

        int tmpPort = port;
        port = AppUtil.parseIntOr(MainConfig.getSystemSetting().getValue("tztZxPort"));

        if (forcePort) port = tmpPort;
        
        if (port < 0) port = 7778;
    }
    
    public void loadJyHost() {
        host = MainConfig.getSystemSetting().getValue("tztJyHost");
        if (!host.endsWith("&")) host += "&";
        
        lastHost = host;

        int tmpPort = port;

        port = AppUtil.parseIntOr(MainConfig.getSystemSetting().getValue("tztJyPort"));

        if (forcePort) port = tmpPort;

        if (port < 0) port = 7778;
    }
    
    public void loadHqHost() {
        host = MainConfig.getSystemSetting().getValue("tztHqHost");
        if (!host.endsWith("&")) host += "&";
        
        lastHost = host;

        int tmpPort = port;

        port = AppUtil.parseIntOr(MainConfig.getSystemSetting().getValue("tztHqPort"));

        if (forcePort) port = tmpPort;
        
        if (port < 0) port = 7778;
    }
    
    /**
     * Same steps as the other loaders, except that an empty host setting is first replaced by a
     * fixed default host.
     */
    public void loadJhHost() {
        host = MainConfig.getSystemSetting().getValue("tztJhHost");
        if (AppUtil.isNullOrEmpty(host)) host = "eq.server.example";
        if (!host.endsWith("&")) host += "&";
        
        lastHost = host;

        int tmpPort = port;
        port = AppUtil.parseIntOr(MainConfig.getSystemSetting().getValue("tztJhPort"));

        if (forcePort) port = tmpPort;
        if (port < 0) port = 7778;
    }
    
    /**
     * Only runs when lastHost is valid; otherwise addressConfig keeps its previous value. The text
     * starts with a line break so that each key line is preceded by one.
     */
    public void buildHoleAddress() {
        if (isValidAddress(lastHost)) {
            LogUtil.logInfo("LinkThread", "SetUionAddress,HoleAddress=" + lastHost);

            addressConfig = "\r\n";
            addressConfig += "HoleAddress=" + lastHost + "\r\n";
            addressConfig += "QZAddress=" + qzAddress + "\r\n";
        }
    }
    
}
