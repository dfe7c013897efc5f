package com.prilalix.common.util;

public class Constants {
    /**
     * VolleyNetwork uses this when its base URL is empty. These fields are non-final, so a runtime
     * change affects every reader.
     */
    public static String apiUrl = "https://pos.example/center/api/entry.php";
    public static String jsonBaseUrl = "https://pos.example/web/json/";
    /** Protocol that QDHttpClient reaches apiUrl over. */
    public static String PROTOCOL = "https";

    public static String advertDataAction = "loadAdvertData";
    public static String functionIconAction = "loadFunctionIcon";

    public static String smallSpiritName = "小精灵";
    public static String cardReaderProName = "刷卡器Pro";
    public static String cardReaderPlusName = "刷卡器Plus";
    public static String mposName = "MPOS";

    /** ==========【参数值】============ **/
    public static long timeoutSeconds = 60;//超时秒数

    //提示词
    public static String insertCardPrompt = "Please insert card or swipe";
    public static String swipeErrorPrompt = "Swipe error ,please try again";

    public static String initSuccessMessage = "Initial Success";
    public static String initFailMessage = ">>>>>>Initial fail ";
    public static String cancelTransactionMessage = "Cancel the transaction";

    //支付接口使用参数:前面是sharedpreferences中的key，后面是value
   public static String typePayKey = "type_pay";
    /**
     * Changing these strings leaves values saved under the old keys unreachable.
     */
    public static String aliPayKey = "ali_pay";//支付宝支付
    public static String jdPayKey = "jd_pay";//京东支付
    public static String weixinPayKey = "weixin_pay";//微信支付
    public static String qrCodePayKey = "qr_code_pay";//条码支付
    public static String msfPayKey = "msf_pay";//混合支付
    public static String qrcResultKey = "qrc_result";//返回结果，成功或失败

}
