/*
 * Holds one stock's quote as display-ready strings with int colors. Setters store each value as
 * given and getters hand it back, with no parsing, formatting or checks. Many getters are aliases
 * that read the same field under a second name, such as getPriceText and getLatestPrice. The five
 * depth levels live in parallel arrays per side (price, volume, color), with level n at index n-1.
 * Getters for values with no stored color return AppUtil.colorNeutral instead.
 */
package com.calbeza.android.simple.base;

import com.calbeza.android.simple.app.AppUtil;

/**
 * Snapshot of the current stock quote: texts as shown and their colors. The depth levels 1-5 are
 * kept in arrays, index 0 being level 1. Values the quote reply does not carry read as "" and
 * their colors as AppUtil.colorNeutral.
 */
public class QuoteData {
    /**
     * Text fields start as "", so a getter yields null only if a setter was given null; setters
     * store the reference with no check.
     */
    String newPrice = "", change = "", changeRate = "", preClose = "", open = "", high = "", low = "",
            volume = "", amount = "", buyVolume = "", sellVolume = "", ratio = "", diff = "",
            upCount = "", flatCount = "", downCount = "", currentVolume = "", innerVolume = "",
            outerVolume = "", amplitude = "", avgPrice = "", dailyIncrease = "", earnings = "",
            limitPrice = "", marketValue = "", netAsset = "", openInterest = "", peRatio = "",
            positionChange = "", preSettle = "", settle = "", relatedCode = "", relatedName = "",
            stockCode = "", stockName = "", totalShares = "", totalValue = "", turnoverRate = "",
            unit = "";
    /**
     * These four have no setter in this class, so only code in this package can move them off "".
     * getTimeText, getIndustryChangeText, getVolumeRatio and getLimitDown return them.
     */
    String timeText = "", industryChangeText = "", volumeRatio = "", limitDown = "";
    /**
     * Colors start at 0, the int default, until the matching setter runs; they are not preset to
     * AppUtil.colorNeutral.
     */
    int newPriceColor, changeColor, changeRateColor, preCloseColor, openColor, highColor, lowColor,
            ratioColor, diffColor, amplitudeColor, avgPriceColor, limitPriceColor, netAssetColor,
            preSettleColor, settleColor;
    /**
     * Stays 0 until setStockType runs; getStockType returns it unchanged.
     */
    byte stockType;
    /**
     * The depth arrays are final, so setters replace elements, never the arrays; each has five
     * slots. buyVolume5 holds per-level volumes, separate from the single buyVolume field.
     */
    final String[] buyPrice = {"", "", "", "", ""}, buyVolume5 = {"", "", "", "", ""};
    /**
     * Same layout for the ask side: setSell3Price writes sellPrice[2], which getSellPrice3 reads
     * back.
     */
    final String[] sellPrice = {"", "", "", "", ""}, sellVolume5 = {"", "", "", "", ""};
    /**
     * One color per level, shared by that level's price and volume; for example, getBuyPrice2Color
     * reads buyColor[1], which setBuy2Color writes.
     */
    final int[] buyColor = new int[5], sellColor = new int[5];

    /**
     * Each setter overwrites one field and touches no color, so a caller sets the text and its
     * color separately.
     */
    public void setNewPrice(String v) { newPrice = v; }
    public void setChange(String v) { change = v; }
    public void setChangeRate(String v) { changeRate = v; }
    public void setPreClose(String v) { preClose = v; }
    public void setOpen(String v) { open = v; }
    public void setHigh(String v) { high = v; }
    public void setLow(String v) { low = v; }
    public void setVolume(String v) { volume = v; }
    public void setAmount(String v) { amount = v; }
    /**
     * buyVolume and sellVolume are single values, apart from the level arrays; getBuyVolumeText
     * and getSellVolumeText read them.
     */
    public void setBuyVolume(String v) { buyVolume = v; }
    public void setSellVolume(String v) { sellVolume = v; }
    public void setRatio(String v) { ratio = v; }
    public void setDiff(String v) { diff = v; }
    public void setUpCount(String v) { upCount = v; }
    public void setFlatCount(String v) { flatCount = v; }
    public void setDownCount(String v) { downCount = v; }
    public void setCurrentVolume(String v) { currentVolume = v; }
    public void setInnerVolume(String v) { innerVolume = v; }
    public void setOuterVolume(String v) { outerVolume = v; }
    public void setAmplitude(String v) { amplitude = v; }
    public void setAvgPrice(String v) { avgPrice = v; }
    public void setDailyIncrease(String v) { dailyIncrease = v; }
    public void setEarnings(String v) { earnings = v; }
    public void setLimitPrice(String v) { limitPrice = v; }
    public void setMarketValue(String v) { marketValue = v; }
    public void setNetAsset(String v) { netAsset = v; }
    public void setOpenInterest(String v) { openInterest = v; }
    public void setPeRatio(String v) { peRatio = v; }
    public void setPositionChange(String v) { positionChange = v; }
    public void setPreSettle(String v) { preSettle = v; }
    public void setSettle(String v) { settle = v; }
    /**
     * Stored as relatedCode and relatedName but read back through getIndustryInfo and
     * getIndustryName.
     */
    public void setRelatedCode(String v) { relatedCode = v; }
    public void setRelatedName(String v) { relatedName = v; }
    public void setStockCode(String v) { stockCode = v; }
    public void setStockName(String v) { stockName = v; }
    public void setTotalShares(String v) { totalShares = v; }
    public void setTotalValue(String v) { totalValue = v; }
    public void setTurnoverRate(String v) { turnoverRate = v; }
    public void setUnit(String v) { unit = v; }
    /**
     * Color setters store the int as given, with no link to the matching text.
     */
    public void setNewPriceColor(int c) { newPriceColor = c; }
    public void setChangeColor(int c) { changeColor = c; }
    public void setChangeRateColor(int c) { changeRateColor = c; }
    public void setPreCloseColor(int c) { preCloseColor = c; }
    public void setOpenColor(int c) { openColor = c; }
    public void setHighColor(int c) { highColor = c; }
    public void setLowColor(int c) { lowColor = c; }
    public void setRatioColor(int c) { ratioColor = c; }
    public void setDiffColor(int c) { diffColor = c; }
    public void setAmplitudeColor(int c) { amplitudeColor = c; }
    public void setAvgPriceColor(int c) { avgPriceColor = c; }
    public void setLimitPriceColor(int c) { limitPriceColor = c; }
    public void setNetAssetColor(int c) { netAssetColor = c; }
    public void setPreSettleColor(int c) { preSettleColor = c; }
    public void setSettleColor(int c) { settleColor = c; }
    public void setStockType(byte t) { stockType = t; }
    /**
     * Level setters: the digit n in the name maps to index n-1, and each level has a price, a
     * volume and a color setter.
     */
    public void setBuy1Price(String v) { buyPrice[0] = v; }
    public void setBuy1Volume(String v) { buyVolume5[0] = v; }
    public void setBuy1Color(int c) { buyColor[0] = c; }
    public void setBuy2Price(String v) { buyPrice[1] = v; }
    public void setBuy2Volume(String v) { buyVolume5[1] = v; }
    public void setBuy2Color(int c) { buyColor[1] = c; }
    public void setBuy3Price(String v) { buyPrice[2] = v; }
    public void setBuy3Volume(String v) { buyVolume5[2] = v; }
    public void setBuy3Color(int c) { buyColor[2] = c; }
    public void setBuy4Price(String v) { buyPrice[3] = v; }
    public void setBuy4Volume(String v) { buyVolume5[3] = v; }
    public void setBuy4Color(int c) { buyColor[3] = c; }
    public void setBuy5Price(String v) { buyPrice[4] = v; }
    public void setBuy5Volume(String v) { buyVolume5[4] = v; }
    public void setBuy5Color(int c) { buyColor[4] = c; }
    /**
     * The ask side mirrors the bid side. No setter exists past level 5, so the fixed arrays are
     * never exceeded.
     */
    public void setSell1Price(String v) { sellPrice[0] = v; }
    public void setSell1Volume(String v) { sellVolume5[0] = v; }
    public void setSell1Color(int c) { sellColor[0] = c; }
    public void setSell2Price(String v) { sellPrice[1] = v; }
    public void setSell2Volume(String v) { sellVolume5[1] = v; }
    public void setSell2Color(int c) { sellColor[1] = c; }
    public void setSell3Price(String v) { sellPrice[2] = v; }
    public void setSell3Volume(String v) { sellVolume5[2] = v; }
    public void setSell3Color(int c) { sellColor[2] = c; }
    public void setSell4Price(String v) { sellPrice[3] = v; }
    public void setSell4Volume(String v) { sellVolume5[3] = v; }
    public void setSell4Color(int c) { sellColor[3] = c; }
    public void setSell5Price(String v) { sellPrice[4] = v; }
    public void setSell5Volume(String v) { sellVolume5[4] = v; }
    public void setSell5Color(int c) { sellColor[4] = c; }

    /**
     * getAmount and getAmountText return the same field.
     */
    public String getAmount() { return amount; }
    public String getAmountText() { return amount; }
    /**
     * getBuyPriceText and getSellPriceText give level 1 only, while getBuyVolumeText and
     * getSellVolumeText give the single volume fields, not the level 1 volumes.
     */
    public String getBuyPriceText() { return buyPrice[0]; }
    public String getBuyVolumeText() { return buyVolume; }
    public String getChangeText() { return change; }
    /**
     * getCloseText returns the previous close, the same field as getPrevClose.
     */
    public String getCloseText() { return preClose; }
    public String getCurrentVolumeText() { return currentVolume; }
    public String getHighText() { return high; }
    public String getIndustryChangeText() { return industryChangeText; }
    public String getIndustryInfo() { return relatedCode; }
    public String getIndustryName() { return relatedName; }
    public String getLowText() { return low; }
    public String getOpenText() { return open; }
    public String getPriceText() { return newPrice; }
    public String getSellPriceText() { return sellPrice[0]; }
    public String getSellVolumeText() { return sellVolume; }
    /**
     * getShortName and getStockName both return stockName; no separate short name is kept.
     */
    public String getShortName() { return stockName; }
    public String getStockCode() { return stockCode; }
    public String getStockName() { return stockName; }
    public String getTimeText() { return timeText; }
    /**
     * getAmountColor and getTimeColor ignore stored state and return whatever AppUtil.colorNeutral
     * holds when called.
     */
    public int getAmountColor() { return AppUtil.colorNeutral; }
    public int getBuyPriceColor() { return buyColor[0]; }
    public int getChangeColor() { return changeColor; }
    public int getCloseColor() { return preCloseColor; }
    public int getHighColor() { return highColor; }
    /**
     * getIndexRatioColor, getRatioColor and, further down, getOrderRatioColor all read ratioColor.
     */
    public int getIndexRatioColor() { return ratioColor; }
    public int getLowColor() { return lowColor; }
    /**
     * getNameColor reuses newPriceColor, so the name takes the color of the latest price.
     */
    public int getNameColor() { return newPriceColor; }
    public int getOpenColor() { return openColor; }
    public int getPriceColor() { return newPriceColor; }
    public int getRatioColor() { return ratioColor; }
    public int getSellPriceColor() { return sellColor[0]; }
    public int getTimeColor() { return AppUtil.colorNeutral; }
    public byte getStockType() { return stockType; }
    /**
     * A second naming set over the same fields: getLatestPrice equals getPriceText, and
     * getOpenPrice equals getOpenText.
     */
    public String getLatestPrice() { return newPrice; }
    public String getChangeRate() { return changeRate; }
    public String getOpenPrice() { return open; }
    public String getHighPrice() { return high; }
    public String getLowPrice() { return low; }
    public String getVolume() { return volume; }
    /**
     * getTurnover returns turnoverRate, not amount; amount is read through getAmount.
     */
    public String getTurnover() { return turnoverRate; }
    public String getOuterVolume() { return outerVolume; }
    public String getInnerVolume() { return innerVolume; }
    public String getVolumeRatio() { return volumeRatio; }
    public String getAmplitude() { return amplitude; }
    public String getSettlementPrice() { return settle; }
    public String getOpenInterest() { return openInterest; }
    public String getPrevSettlement() { return preSettle; }
    public String getPositionChange() { return positionChange; }
    /**
     * getLimitUp reads limitPrice, which setLimitPrice writes; getLimitDown reads limitDown, which
     * has no setter here.
     */
    public String getLimitUp() { return limitPrice; }
    public String getLimitDown() { return limitDown; }
    public String getPrevClose() { return preClose; }
    public String getRiseCount() { return upCount; }
    public String getFlatCount() { return flatCount; }
    public String getFallCount() { return downCount; }
    /**
     * getOrderRatio and getOrderDiff read ratio and diff, the same fields behind the ratio and
     * diff colors.
     */
    public String getOrderRatio() { return ratio; }
    public String getOrderDiff() { return diff; }
    public String getChange() { return change; }
    /**
     * Ask levels read index n-1 of the ask arrays; an unset level gives "" and a color of 0.
     */
    public String getSellPrice1() { return sellPrice[0]; }
    public String getSellVolume1() { return sellVolume5[0]; }
    public int getSellPrice1Color() { return sellColor[0]; }
    public String getSellPrice2() { return sellPrice[1]; }
    public String getSellVolume2() { return sellVolume5[1]; }
    public int getSellPrice2Color() { return sellColor[1]; }
    public String getSellPrice3() { return sellPrice[2]; }
    public String getSellVolume3() { return sellVolume5[2]; }
    public int getSellPrice3Color() { return sellColor[2]; }
    public String getSellPrice4() { return sellPrice[3]; }
    public String getSellVolume4() { return sellVolume5[3]; }
    public int getSellPrice4Color() { return sellColor[3]; }
    public String getSellPrice5() { return sellPrice[4]; }
    public String getSellVolume5() { return sellVolume5[4]; }
    public int getSellPrice5Color() { return sellColor[4]; }
    /**
     * Bid levels mirror the ask block: getBuyPrice1 returns the same value as getBuyPriceText.
     */
    public String getBuyPrice1() { return buyPrice[0]; }
    public String getBuyVolume1() { return buyVolume5[0]; }
    public int getBuyPrice1Color() { return buyColor[0]; }
    public String getBuyPrice2() { return buyPrice[1]; }
    public String getBuyVolume2() { return buyVolume5[1]; }
    public int getBuyPrice2Color() { return buyColor[1]; }
    public String getBuyPrice3() { return buyPrice[2]; }
    public String getBuyVolume3() { return buyVolume5[2]; }
    public int getBuyPrice3Color() { return buyColor[2]; }
    public String getBuyPrice4() { return buyPrice[3]; }
    public String getBuyVolume4() { return buyVolume5[3]; }
    public int getBuyPrice4Color() { return buyColor[3]; }
    public String getBuyPrice5() { return buyPrice[4]; }
    public String getBuyVolume5() { return buyVolume5[4]; }
    public int getBuyPrice5Color() { return buyColor[4]; }
    /**
     * Colors for the second naming set; each reads the color field paired with its text getter's
     * field.
     */
    public int getLatestPriceColor() { return newPriceColor; }
    public int getChangeRateColor() { return changeRateColor; }
    public int getOpenPriceColor() { return openColor; }
    public int getHighPriceColor() { return highColor; }
    public int getLowPriceColor() { return lowColor; }
    public int getAmplitudeColor() { return amplitudeColor; }
    public int getSettlementPriceColor() { return settleColor; }
    public int getPrevSettlementColor() { return preSettleColor; }
    /**
     * getLimitUpColor reads limitPriceColor; getPrevCloseColor and getCloseColor share
     * preCloseColor.
     */
    public int getLimitUpColor() { return limitPriceColor; }
    public int getPrevCloseColor() { return preCloseColor; }
    public int getOrderRatioColor() { return ratioColor; }
    public int getOrderDiffColor() { return diffColor; }
    /**
     * These eleven values keep no color of their own, so each getter here returns whatever
     * AppUtil.colorNeutral holds.
     */
    public int getVolumeColor() { return AppUtil.colorNeutral; }
    public int getTurnoverColor() { return AppUtil.colorNeutral; }
    public int getOuterVolumeColor() { return AppUtil.colorNeutral; }
    public int getInnerVolumeColor() { return AppUtil.colorNeutral; }
    public int getVolumeRatioColor() { return AppUtil.colorNeutral; }
    public int getOpenInterestColor() { return AppUtil.colorNeutral; }
    public int getPositionChangeColor() { return AppUtil.colorNeutral; }
    public int getLimitDownColor() { return AppUtil.colorNeutral; }
    public int getRiseCountColor() { return AppUtil.colorNeutral; }
    public int getFlatCountColor() { return AppUtil.colorNeutral; }
    public int getFallCountColor() { return AppUtil.colorNeutral; }
}
