package zng.sdk.lib.interfaces;

/**
 *
 * <code>CommandListener</code>  指令回调接口
 *
 */
public interface CommandListener {


  /**
    *	获取完终端版本
    *
    * @param Status  {NN}-Command execution status ，命令执行返回状态(error)
    * @param version 终端版本号（eg：01 11）
    */
  public void onTerminalVersion(String Status, String version);

  /**
    * 获取完终端SN码
    * @param Status {NN}-Command execution status ，命令执行返回状态(error)
    * @param sn 终端SN码（eg：00 00 01 01 02 00 00 00）
    */
  public void onGetTerminalSN(String Status, String sn);

  /**
    * 设置终端SN码结果返回
    * @param Status 设置指令的返回值
    */
  public void onSetTerminalSN(String Status);

  /**
    * 重置禁跳状态的回调
    * @param Status 重置禁跳命令执行的返回值
    */
  public void onGiveUpAction(String Status);

  /**
    * 终端电量状态
    * @param Status 状态指令执行返回状态
    * @param battery 电量状态（00-空，01-低，02:-中；03-满）
    */
  public void onDetectBattery(String Status, String battery);

  /**
    * 设置省电模式
    * @param Status 命令执行返回状态
    */
    public void onSetSleepTimer(String Status);

  /**
    * 检测IC卡插入
    * @param Status 命令执行返回状态
    * @param iccState  IC卡插入状态
    */
  public void onICCStatus(String Status, String iccState);

  /**
    * ICC卡上电
    * @param Status  命令执行返回状态
    * @param iccState  ICC卡复位数据
    */
  public void onICCPowerOn(String Status, String iccState);

  /**
    * ICC卡下电指令
    * @param Status  命令执行返回状态
    */
  public void onICCPowerOff(String Status);

  /**
    * ISO/IEC 7816-3 Transmission Protocol
    * @param Status 命令执行返回状态
    * @param data
    */
  public void onICCAccess(String Status, String data);

  /**
    * 得到刷卡信息的回调
    * @param Status 命令执行返回状态
    * @param magCardData 返回的刷卡信息数据
    */
  public void onMagCardData(String Status, String magCardData);

  /**
    * 获取到需要发送下一包数据的提示
    */
  public void onGetNextPackage();

  /**
    * 得到磁道数据的回调
    * @param Status 命令执行返回状态
    * @param trackData 磁道数据
    */
  public void onGetTrackData(String Status, String trackData);

  /**
    * 得到刷卡信息数据的回调
    * @param Status 命令执行返回状态
    * @param TRACKData1 磁道1数据
    * @param TRACKData2 磁道1数据
    * @param TRACKData3 磁道1数据
    * @param TRACKData4 磁道1数据
    * @param TRACKData5 磁道1数据
    * @param TRACKData6 磁道1数据
    */
  public void onMposGetTrackData(String Status, String TRACKData1, String TRACKData2, String TRACKData3, String
    TRACKData4, String TRACKData5, String TRACKData6);

  /**
    * 得到刷卡信息数据的回调
    * @param Status 命令执行返回状态
    * @param encData 加密数据
    */
  public void onGetEncData(String Status, String encData);

  /**
    * 发送交易结果指令的返回状态
    * @param Status 命令执行返回状态
    */
  public void onSetTransResponse(String Status);


}
