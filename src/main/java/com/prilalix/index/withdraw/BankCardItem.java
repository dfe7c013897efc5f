package com.prilalix.index.withdraw;

import java.io.Serializable;

/**
 * One withdrawal bank card as the card-info interface lists it ("提现银行卡信息列表"): the
 * withdraw screen's spinner, the card list and its adapter show it, and the list hands it on to
 * the card screen as the extra "bankbean".
 */
public class BankCardItem implements Serializable {
    private final String merchantCode;      // 商户编号
    private final String bankCardKey;       // 银行卡主键
    private final String bankName;          // 银行名
    private final String bankCardNo;        // 银行卡卡号
    private final String deleteFlag;        // 删除标识
    private final String arrivalType;       // 打款速度, "【实时】" or "【非实时】"
    private final String bankType;          // 银行类型
    private final String accountType;       // 提现账户类型
    private final String defaultFlag;       // 默认标识, "true" for the default card
    private final String arrivalTime;       // 计划到账时间
    private final String cardTypeLabel;     // 卡类型
    private final String autoWithdraw;      // 卡标识, "1" when the card takes automatic withdrawals

    public BankCardItem(String merchantCode, String bankCardKey, String bankName, String bankCardNo,
                        String deleteFlag, String arrivalType, String bankType, String accountType,
                        String defaultFlag, String arrivalTime, String cardTypeLabel, String autoWithdraw) {
        this.merchantCode = merchantCode;
        this.bankCardKey = bankCardKey;
        this.bankName = bankName;
        this.bankCardNo = bankCardNo;
        this.deleteFlag = deleteFlag;
        this.arrivalType = arrivalType;
        this.bankType = bankType;
        this.accountType = accountType;
        this.defaultFlag = defaultFlag;
        this.arrivalTime = arrivalTime;
        this.cardTypeLabel = cardTypeLabel;
        this.autoWithdraw = autoWithdraw;
    }

    public String getBankCardKey() {
        return bankCardKey;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    /** The last four characters of the card number, or the whole of a shorter one. */
    public String getCardEndNo() {
        return bankCardNo == null || bankCardNo.length() <= 4 ? bankCardNo
                : bankCardNo.substring(bankCardNo.length() - 4);
    }

    public String getArrivalType() {
        return arrivalType;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getCardTypeLabel() {
        return cardTypeLabel;
    }

    public String getAutoWithdraw() {
        return autoWithdraw;
    }
}
