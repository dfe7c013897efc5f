/*
 * Static helpers that decode, scale, overlay and encode bitmaps, including QR codes and
 * column-packed printer frames. They probe device, network, storage, cell and location data and
 * pack it into JSON strings. They reshape server result JSON keyed by Chinese field names into
 * fixed lower-case English keys, and mask or format card numbers, phone numbers and amounts. Most
 * methods are independent: buildDeviceInfoJson calls the identifier getters, getLocationJson calls
 * getCellInfo, and getBoundDeviceType calls the bind-list parsers, which all read the same
 * "小精灵绑定列表" array. The only shared state is the static lastClickTime used by isRapidClick and the
 * "blue_status"/"wifi_status" preference flags written by getBlueMac and getWifiMac.
 */
package com.prilalix.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;

import cn.net.dacaishen.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.baidu.location.BDLocation;
import com.prilalix.adx.tools.ConvertTools;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.encoding.HexEncoder;
import com.prilalix.model.SplashItem;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils
{
	  /**
	   * Millisecond timestamp of the last click that isRapidClick let through, shared by every
	   * caller in the process. It starts at 0, so the first call always sees a huge gap and is
	   * accepted.
	   */
	  private static long lastClickTime;
	  static int STATE_IDLE = 0;
	  static int STATE_ACTIVE = 1;
	  static String[] CONTACT_PROJECTION = { "display_name", "data1", "photo_id", "contact_id" };

	  /**
	   * Decodes a drawable resource near the target size and then stretches it to exactly
	   * paramInt2 x paramInt3, ignoring aspect ratio. The first decode reads only the bounds. The
	   * second decodes with a subsample factor taken from the larger of the two rounded-up size
	   * ratios.
	   */
	  public static Bitmap decodeScaledResource(Context paramContext, int paramInt1, int paramInt2, int paramInt3)
	  {
	    BitmapFactory.Options localOptions = new BitmapFactory.Options();
	    localOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(paramContext.getResources(), paramInt1, localOptions);
	    // Ratios round up, so a 1000 px wide source into 300 px gives ceil(3.33) = 4.
	    int i = (int)Math.ceil((float)localOptions.outWidth / paramInt2);
	    int j = (int)Math.ceil((float)localOptions.outHeight / paramInt3);
	    // Subsampling is used only when both axes are at least twice too large. For example,
	    // 1000x300 into 200x200 gives i=5 and j=2, so the sample size is 5, which the decoder
	    // lowers to a power of two (4). A 150x900 source gives i=1, so it is decoded at full size
	    // and only scaled.
	    if ((i > 1) && (j > 1))
	    {
	      if (i > j)
	        localOptions.inSampleSize = i;
	      else
	        localOptions.inSampleSize = j;
	    }
	    // This must be reset, or the second decode would again return no pixels and only fill the
	    // bounds.
	    localOptions.inJustDecodeBounds = false;
	    Bitmap localBitmap = BitmapFactory.decodeResource(paramContext.getResources(), paramInt1, localOptions);
	    // The final scale always forces the exact requested size, so the earlier subsampling only
	    // saves memory during decoding.
	    return Bitmap.createScaledBitmap(localBitmap, paramInt2, paramInt3, true);
	  }

	  /**
	   * Returns a new ARGB bitmap the size of paramBitmap1, with paramBitmap2 drawn over it at the
	   * top-left corner and clipped to that size. If paramBitmap1 is null, the result is null.
	   */
	  public static Bitmap overlayBitmap(Bitmap paramBitmap1, Bitmap paramBitmap2)
	  {
	    Bitmap localBitmap = null;
	    if (paramBitmap1 != null)
	    {
	      localBitmap = Bitmap.createBitmap(paramBitmap1.getWidth(), paramBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
	      Canvas localCanvas = new Canvas(localBitmap);
	      localCanvas.drawBitmap(paramBitmap1, 0.0F, 0.0F, null);
	      localCanvas.drawBitmap(paramBitmap2, 0.0F, 0.0F, null);
	      // The save/restore pair leaves the canvas state unchanged, because nothing is drawn
	      // between the two calls.
	      localCanvas.save(31);
	      localCanvas.restore();
	    }
	    return localBitmap;
	  }

	  public static Drawable toDrawable(Bitmap paramBitmap)
	  {
	    return new BitmapDrawable(paramBitmap);
	  }

	  public static String generateUuid()
	  {
	    return UUID.randomUUID().toString();
	  }

	  /**
	   * Maps fee codes 1, 2 and 3 to the Chinese names for water, electricity and gas fees. Any
	   * other code gives an empty string.
	   */
	  public static String getFeeName(int paramInt)
	  {
	    String str;
	    switch (paramInt)
	    {
	    case 1:
	      str = "水费";
	      break;
	    case 2:
	      str = "电费";
	      break;
	    case 3:
	      str = "燃气费";
	      break;
	    default:
	      str = "";
	      break;
	    }
	    return str;
	  }

	  /**
	   * Left-pads a number with zeros for widths 2 and 4. For example, (7, 2) gives "07", (5, 4)
	   * gives "0005" and (123, 4) gives "0123". Any other width, or a value already wide enough,
	   * comes back as plain decimal.
	   */
	  private static String padNumber(int paramInt1, int paramInt2)
	  {
	    if (paramInt2 == 2)
	    {
	      if (paramInt1 < 10)
	        return "0" + paramInt1;
	    }
	    else if (paramInt2 == 4)
	    {
	      if (paramInt1 < 10)
	        return "000" + paramInt1;
	      if ((paramInt1 < 100) && (paramInt1 > 10))
	        return "00" + paramInt1;
	      if ((paramInt1 < 1000) && (paramInt1 > 100))
	        return "0" + paramInt1;
	    }
	    return "" + paramInt1;
	  }

	  /**
	   * Builds a JSON string of device identifiers and screen size in pixels for an activity. It
	   * returns "" when the activity is null or when any step throws, because str1 is assigned
	   * only after the whole object has been built. Calling it also runs getBlueMac and
	   * getWifiMac, which write their status flags into preferences.
	   */
	  public static String buildDeviceInfoJson(Activity paramActivity)
	  {
	    String str1 = "";
	    if (paramActivity != null)
	    {
	      try
	      {
	        String str5 = Build.DEVICE;
	        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
	        // The metrics come from the default display of the activity's window, so width and
	        // height are in physical pixels for the current orientation.
	        paramActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
	        int i = localDisplayMetrics.widthPixels;
	        int j = localDisplayMetrics.heightPixels;
	        String str2 = getSubscriberId(paramActivity);
	        String str3 = getBlueMac(paramActivity);
	        String str4 = getWifiMac(paramActivity);
	        JSONObject localJSONObject = new JSONObject();
	        localJSONObject.put("uuid", getAndroidId(paramActivity));
	        localJSONObject.put("name", getProductName());
	        localJSONObject.put("version", getOsVersion());
	        localJSONObject.put("platform", "Android");
	        localJSONObject.put("imsi", str2);
	        localJSONObject.put("imei", getDeviceId(paramActivity));
	        localJSONObject.put("device", str5);
	        localJSONObject.put("model", getDeviceModel());
	        localJSONObject.put("width", i);
	        localJSONObject.put("height", j);
	        localJSONObject.put("blue_mac", str3);
	        localJSONObject.put("wifi_mac", str4);
	        str1 = localJSONObject.toString();
	      }
	      catch (Throwable localThrowable)
	      {
	        localThrowable.printStackTrace();
	      }
	    }
	    return str1;
	  }

	  /**
	   * Classifies the active network as "wifi", "2g", "3g", "unknown" or "none". Type and subtype
	   * names are compared in lower case. For example, a mobile network with subtype "HSDPA" gives
	   * "3g", and "EDGE" gives "2g". Any mobile subtype not listed, such as "LTE", and any other
	   * network type fall through to "unknown". "none" appears only when there is no active
	   * network.
	   */
	  public static String getNetworkType(Context paramContext)
	  {
	    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
	    String str;
	    if (localNetworkInfo != null)
	    {
	      String localTypeName = localNetworkInfo.getTypeName();
	      if (localTypeName.toLowerCase().equals("wifi"))
	      {
	        str = "wifi";
	      }
	      else
	      {
	        if (localTypeName.toLowerCase().equals("mobile"))
	        {
	          String localObject = localNetworkInfo.getSubtypeName();
	          if ((localObject.toLowerCase().equals("gsm")) || (localObject.toLowerCase().equals("gprs")) || (localObject.toLowerCase().equals("edge")))
	            return "2g";
	          if ((localObject.toLowerCase().startsWith("cdma")) || (localObject.toLowerCase().equals("umts"))
	              || (localObject.toLowerCase().equals("1xrtt")) || (localObject.toLowerCase().equals("ehrpd"))
	              || (localObject.toLowerCase().equals("hsupa")) || (localObject.toLowerCase().equals("hsdpa"))
	              || (localObject.toLowerCase().equals("hspa")))
	            return "3g";
	        }
	        str = "unknown";
	      }
	    }
	    else
	    {
	      str = "none";
	    }
	    return str;
	  }

	  /**
	   * Builds a file path without creating anything on disk. When external storage is mounted, it
	   * uses the external root with exactly one slash before the name, so "/storage/emulated/0"
	   * plus "a.png" gives "/storage/emulated/0/a.png". Otherwise it uses the app's internal cache
	   * directory.
	   */
	  public static String getStoragePath(Context paramContext, String paramString)
	  {
	    String localObject;
	    if (Environment.getExternalStorageState().equals("mounted"))
	    {
	      String str = Environment.getExternalStorageDirectory().getAbsolutePath();
	      // This checks the last character so that a root already ending in "/" does not get a
	      // second slash.
	      if (!str.substring(-1 + str.length()).equals("/"))
	        str = str + "/";
	      localObject = str + paramString;
	    }
	    else
	    {
	      localObject = paramContext.getCacheDir().getAbsolutePath() + "/" + paramString;
	    }
	    return localObject;
	  }

	  /**
	   * Returns the type of the default bound device for a key, caching the choice in preferences.
	   * The preference key is the bind_deivce_default string plus paramString1, and the stored
	   * value has the form "type,id". On a cache miss, paramString2 is parsed as the binding JSON.
	   * Types are tried in a fixed order (mpos, 小精灵, the pro reader, then the plus reader), and
	   * the first type with any entry wins and is stored. If no type has an entry, nothing is
	   * stored and "" is returned, so the next call parses again.
	   */
	  public static String getBoundDeviceType(Context paramContext, String paramString1, String paramString2)
	  {
	    String str1 = "";
	    String str2 = PrefsUtils.getStringPref(paramContext, paramContext.getString(R.string.bind_deivce_default) + paramString1, "");
	    if ("".equals(str2))
	    {
	      logMessage("str:" + paramString2);
	      ArrayList<ResponseInfo> localArrayList2 = getBindListByType(paramString2, "mpos");
	      ArrayList<String> localArrayList3 = getXiaoJingLingBindList(paramString2);
	      ArrayList<String> localArrayList4 = getBindDeviceList(paramString2, Constants.cardReaderProName);
	      ArrayList<String> localArrayList5 = getBindDeviceList(paramString2, Constants.cardReaderPlusName);
	      // Matches from getBindListByType are kept even when their id is empty. In that case
	      // getValue2 is never set, and whatever it returns is written after "mpos,".
	      if (localArrayList2.size() > 0)
	      {
	        ResponseInfo localResponseInfo = localArrayList2.get(0);
	        PrefsUtils.putStringPref(paramContext, paramContext.getString(R.string.bind_deivce_default) + paramString1, "mpos," + localResponseInfo.getValue2());
	        str1 = "mpos";
	      }
	      else if (localArrayList3.size() > 0)
	      {
	        PrefsUtils.putStringPref(paramContext, paramContext.getString(R.string.bind_deivce_default) + paramString1, "小精灵," + (String)localArrayList3.get(0));
	        str1 = "小精灵";
	      }
	      else if (localArrayList4.size() > 0)
	      {
	        str1 = Constants.cardReaderProName;
	        PrefsUtils.putStringPref(paramContext, paramContext.getString(R.string.bind_deivce_default) + paramString1, str1 + "," + (String)localArrayList4.get(0));
	      }
	      else if (localArrayList5.size() > 0)
	      {
	        str1 = Constants.cardReaderPlusName;
	        PrefsUtils.putStringPref(paramContext, paramContext.getString(R.string.bind_deivce_default) + paramString1, str1 + "," + (String)localArrayList5.get(0));
	      }
	    }
	    else
	    {
	      // Java's split drops trailing empty strings, so a cached "mpos,A1" returns "mpos", but a
	      // cached "mpos," splits into one element and returns "".
	      String[] arrayOfString = str2.split(",");
	      if (arrayOfString.length > 1)
	        str1 = arrayOfString[0];
	    }
	    return str1;
	  }

	  /**
	   * Hex-encodes the bytes of a stream through HexEncoder and closes the stream. A null stream
	   * gives "". The buffer is sized from available() and filled by a single read call, so the
	   * result covers only what that call returned.
	   */
	  public static String readStreamToHex(InputStream paramInputStream)
	  {
	    String str;
	    if (paramInputStream == null)
	    {
	      str = "";
	    }
	    else
	    {
	      byte[] arrayOfByte = null;
	      try
	      {
	        arrayOfByte = new byte[paramInputStream.available()];
	        paramInputStream.read(arrayOfByte);
	        paramInputStream.close();
	      }
	      catch (IOException localIOException)
	      {
	        localIOException.printStackTrace();
	      }
	      str = new HexEncoder().encodeBytes(arrayOfByte);
	    }
	    return str;
	  }

	  /**
	   * Masks a card number as its first six characters, six asterisks and its last four. The two
	   * int parameters are not read. Input is upper-cased and every 'F' is removed first, so
	   * "1234567890123FFF" becomes "1234567890123" and then "123456******0123". After stripping, a
	   * length of 6 or less gives "", and null gives "".
	   */
	  public static String maskCardNo(String paramString, int paramInt1, int paramInt2)
	  {
	    String str = "";
	    if (paramString == null)
	      return str;
	    String localObject = paramString.toUpperCase();
	    if (localObject.contains("F"))
	      localObject = localObject.replace("F", "");
	    int i = localObject.length();
	    // Only the length > 6 test matters. For lengths 7 to 9, the kept head and tail overlap:
	    // "12345678" gives "123456******5678".
	    if ((6 < i) && (4 < i))
	    {
	      StringBuilder localStringBuilder = new StringBuilder();
	      if (localObject != null)
	      {
	        localStringBuilder.append(localObject.substring(0, 6));
	        localStringBuilder.append("******");
	        localStringBuilder.append(localObject.substring(localObject.length() - 4, localObject.length()));
	      }
	      str = localStringBuilder.toString();
	    }
	    return str;
	  }

	  /**
	   * Reads a string meta-data value from this app's manifest. Flag 128 is
	   * PackageManager.GET_META_DATA, without which metaData would be null. The result is null
	   * when the key is absent, when its value is not a string, or when the lookup throws.
	   */
	  public static String getMetaData(String paramString, Context paramContext)
	  {
	    String str = null;
	    try
	    {
	      ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
	      if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null))
	        str = localApplicationInfo.metaData.getString(paramString);
	      return str;
	    }
	    catch (Exception localException)
	    {
	    }
	    return str;
	  }

	  /**
	   * Formats a Date as yyyy-MM-dd using the deprecated getters. getYear counts from 1900 and
	   * getMonth counts from 0, hence the offsets, so month index 2 and day 5 give "-03-05".
	   */
	  public static String formatDate(Date paramDate)
	  {
	    return padNumber(1900 + paramDate.getYear(), 4) + "-" + padNumber(1 + paramDate.getMonth(), 2) + "-" + padNumber(paramDate.getDate(), 2);
	  }

	  /**
	   * Copies fields from a Chinese-keyed transfer result into fixed English keys, using
	   * getJsonStringLower so that a missing key becomes "". For paired fields, the has() test on
	   * the first key picks it, and otherwise the fallback key is used. Because lower-casing does
	   * not change Chinese characters, the has() test and the lookup see the same key. A
	   * JSONException stops filling, and the fields added so far are still returned.
	   */
	  public static String buildTransferResultJson(JSONObject paramJSONObject)
	  {
	    JSONObject localJSONObject = new JSONObject();
	    try
	    {
	      localJSONObject.put("rescode", getJsonStringLower(paramJSONObject, "结果"));
	      localJSONObject.put("resmsg", getJsonStringLower(paramJSONObject, "结果描述"));
	      if (paramJSONObject.has("转账金额_输出"))
	        localJSONObject.put("transfermoney", getJsonStringLower(paramJSONObject, "转账金额_输出"));
	      else
	        localJSONObject.put("transfermoney", getJsonStringLower(paramJSONObject, "转账还款金额_输出"));
	      localJSONObject.put("payeename", getJsonStringLower(paramJSONObject, "收款人名称_输出"));
	      localJSONObject.put("payeecardno", getJsonStringLower(paramJSONObject, "收款人卡号_输出"));
	      if (paramJSONObject.has("收款卡名称_输出"))
	        localJSONObject.put("payeebankname", getJsonStringLower(paramJSONObject, "收款卡名称_输出"));
	      else
	        localJSONObject.put("payeebankname", getJsonStringLower(paramJSONObject, "收款人卡别_输出"));
	      localJSONObject.put("apporderid", getJsonStringLower(paramJSONObject, "订单号_输出"));
	      localJSONObject.put("sucflag", getJsonStringLower(paramJSONObject, "订单状态"));
	      localJSONObject.put("paymoney", getJsonStringLower(paramJSONObject, "支付金额_输出"));
	      if (paramJSONObject.has("收款人卡类型_输出"))
	        localJSONObject.put("payeecardtype", getJsonStringLower(paramJSONObject, "收款人卡类型_输出"));
	      else
	        localJSONObject.put("payeecardtype", getJsonStringLower(paramJSONObject, "卡别_输出"));
	      if (paramJSONObject.has("付款人卡类型_输出"))
	        localJSONObject.put("cardtype", getJsonStringLower(paramJSONObject, "付款人卡类型_输出"));
	      else
	        localJSONObject.put("cardtype", getJsonStringLower(paramJSONObject, "卡别_输出"));
	      if (paramJSONObject.has("付款人卡号_输出"))
	        localJSONObject.put("cardno", getJsonStringLower(paramJSONObject, "付款人卡号_输出"));
	      else
	        localJSONObject.put("cardno", getJsonStringLower(paramJSONObject, "卡号_输出"));
	      if (paramJSONObject.has("付款人卡名称_输出"))
	        localJSONObject.put("bankname", getJsonStringLower(paramJSONObject, "付款人卡名称_输出"));
	      else
	        localJSONObject.put("bankname", getJsonStringLower(paramJSONObject, "卡名称_输出"));
	      localJSONObject.put("handlingmoney", getJsonStringLower(paramJSONObject, "手续费_输出"));
	      localJSONObject.put("inserttime", getJsonStringLower(paramJSONObject, "交易时间_输出"));
	      localJSONObject.put("payername", getJsonStringLower(paramJSONObject, "付款人名称_输出"));
	      localJSONObject.put("payerphone", getJsonStringLower(paramJSONObject, "付款人手机号_输出"));
	      localJSONObject.put("msg", getJsonStringLower(paramJSONObject, "文字描述_输出"));
	      localJSONObject.put("transagent", getJsonStringLower(paramJSONObject, "商户名称_输出"));
	      localJSONObject.put("transagentno", getJsonStringLower(paramJSONObject, "商户编号_输出"));
	      localJSONObject.put("remark", getJsonStringLower(paramJSONObject, "备注_输出"));
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	    }
	    return localJSONObject.toString();
	  }

	  /**
	   * Looks up a key after lower-casing it and returns "" when the key is absent or reading it
	   * fails. Lower-casing affects only ASCII letters. With {"code":"00"}, the key "CODE" finds
	   * "00", but with {"Code":"00"} the key "Code" finds nothing and returns "".
	   */
	  public static String getJsonStringLower(JSONObject paramJSONObject, String paramString)
	  {
	    String str = "";
	    String localObject = paramString.toLowerCase();
	    try
	    {
	      if (paramJSONObject.has(localObject))
	        str = paramJSONObject.getString(localObject);
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	      System.out.println("key::" + localObject + "  json:" + paramJSONObject.toString());
	    }
	    return str;
	  }

	  /**
	   * Unlike getJsonStringLower, the key is matched exactly and absence returns the caller's
	   * default. A read failure returns null, not the default.
	   */
	  public static String getJsonStringOrDefault(JSONObject paramJSONObject, String paramString1, String paramString2)
	  {
	    try
	    {
	      if (paramJSONObject.has(paramString1))
	        paramString2 = paramJSONObject.getString(paramString1);
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	      paramString2 = null;
	    }
	    return paramString2;
	  }

	  /**
	   * Converts bytes to lowercase hex, two digits per byte. Masking with 0xFF turns negative
	   * bytes into 0..255, so {0x0A, (byte)0xFF} gives "0aff". An empty array gives "".
	   */
	  public static String bytesToHex(byte[] paramArrayOfByte)
	  {
	    StringBuffer localStringBuffer = new StringBuffer();
	    localStringBuffer.append("");
	    for (int i = 0; ; i++)
	    {
	      if (i >= paramArrayOfByte.length)
	        return localStringBuffer.toString().toLowerCase();
	      String str = Integer.toHexString(0xFF & paramArrayOfByte[i]);
	      if (str.length() == 1)
	      {
	        localStringBuffer.append("0");
	        localStringBuffer.append(str);
	      }
	      else
	      {
	        localStringBuffer.append(str);
	      }
	    }
	  }

	  /**
	   * A null array gives "", not "[]". {1, 2} gives "[1,2]", and an empty array gives "[]".
	   */
	  public static String intArrayToJson(int[] paramArrayOfInt)
	  {
	    String str;
	    if (paramArrayOfInt == null)
	    {
	      str = "";
	    }
	    else
	    {
	      JSONArray localJSONArray = new JSONArray();
	      for (int i = 0; i < paramArrayOfInt.length; i++)
	        localJSONArray.put(paramArrayOfInt[i]);
	      str = localJSONArray.toString();
	    }
	    return str;
	  }

	  /**
	   * Deduplicates the given list in place through a HashSet and returns the same instance, so
	   * the list must be modifiable. Equality follows equals/hashCode, and the resulting order is
	   * the set's iteration order, not the original order. Null input returns null.
	   */
	  public static List removeDuplicates(List paramList)
	  {
	    if (paramList == null)
	    {
	      paramList = null;
	    }
	    else
	    {
	      HashSet localHashSet = new HashSet(paramList);
	      paramList.clear();
	      paramList.addAll(localHashSet);
	    }
	    return paramList;
	  }

	  /**
	   * setFilters replaces any filters already on the field. Input is then capped at 20
	   * characters and also passed through SpecialCharInputFilter, in that order.
	   */
	  public static void limitInputLength(EditText paramEditText)
	  {
	    paramEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new SpecialCharInputFilter() });
	  }

	  /**
	   * Deletes a file, or a directory tree children-first, because File.delete removes only empty
	   * directories. When listFiles returns null (a path that does not exist or cannot be read),
	   * nothing is deleted. Delete results are ignored, so a child that cannot be removed leaves
	   * its parent in place too.
	   */
	  public static void deleteRecursively(File paramFile)
	  {
	    if (paramFile.isFile())
	    {
	      paramFile.delete();
	    }
	    else
	    {
	      File[] arrayOfFile = paramFile.listFiles();
	      if (arrayOfFile != null)
	      {
	        for (File localFile : arrayOfFile)
	          deleteRecursively(localFile);
	        paramFile.delete();
	      }
	    }
	  }

	  /**
	   * Forwards to logWithTag with a fixed tag.
	   */
	  public static void logMessage(String paramString)
	  {
	    logWithTag("qiandaibao", paramString);
	  }

	  /**
	   * 网络请求失败: 记下错误, 提示用户
	   */
	  public static void handleErrorResponse(Context paramContext, com.android.volley.VolleyError paramVolleyError)
	  {
	    logMessage("error:" + paramVolleyError);
	    android.widget.Toast.makeText(paramContext, "网络请求失败", android.widget.Toast.LENGTH_SHORT).show();
	  }

	  public static void logWithTag(String paramString1, String paramString2)
	  {
	  }

	  /**
	   * Sums file lengths under a path in MiB, recursing into directories. For example, 1,572,864
	   * bytes gives 1.5. A path that does not exist gives 0.
	   */
	  public static double getDirSizeMb(File paramFile)
	  {
	    double d = 0.0D;
	    if (paramFile.exists())
	    {
	      if (paramFile.isDirectory())
	      {
	        File[] arrayOfFile = paramFile.listFiles();
	        for (File localFile : arrayOfFile)
	          d += getDirSizeMb(localFile);
	      }
	      else
	      {
	        d = paramFile.length() / 1024.0D / 1024.0D;
	      }
	    }
	    return d;
	  }

	  public static Bitmap decodeStreamBitmap(InputStream paramInputStream)
	  {
	    return BitmapFactory.decodeStream(paramInputStream);
	  }

	  /**
	   * Same two-pass subsample-then-stretch steps as decodeScaledResource, but reading from a
	   * file path.
	   */
	  public static Bitmap decodeScaledBitmap(String paramString, int paramInt1, int paramInt2)
	  {
	    BitmapFactory.Options localOptions = new BitmapFactory.Options();
	    localOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(paramString, localOptions);
	    int i = (int)Math.ceil((float)localOptions.outWidth / paramInt1);
	    int j = (int)Math.ceil((float)localOptions.outHeight / paramInt2);
	    if ((i > 1) && (j > 1))
	    {
	      if (i > j)
	        localOptions.inSampleSize = i;
	      else
	        localOptions.inSampleSize = j;
	    }
	    localOptions.inJustDecodeBounds = false;
	    Bitmap localBitmap = BitmapFactory.decodeFile(paramString, localOptions);
	    return Bitmap.createScaledBitmap(localBitmap, paramInt1, paramInt2, true);
	  }

	  public static String getDeviceModel()
	  {
	    String str = "";
	    try
	    {
	      str = Build.MODEL;
	    }
	    catch (Exception localException)
	    {
	    }
	    return str;
	  }

	  /**
	   * Reads Settings.Secure.ANDROID_ID through its literal key name.
	   */
	  public static String getAndroidId(Activity paramActivity)
	  {
	    return Settings.Secure.getString(paramActivity.getContentResolver(), "android_id");
	  }

	  /**
	   * Falls back to "1.0.0" only when the package lookup fails.
	   */
	  public static String getAppVersionName(Context paramContext)
	  {
	    String str = "1.0.0";
	    try
	    {
	      str = paramContext.getPackageManager().getPackageInfo(paramContext.getApplicationContext().getPackageName(), 0).versionName;
	    }
	    catch (PackageManager.NameNotFoundException localNameNotFoundException)
	    {
	      localNameNotFoundException.printStackTrace();
	    }
	    return str;
	  }

	  public static String nullToEmpty(String paramString)
	  {
	    if (paramString == null)
	      paramString = "";
	    return paramString;
	  }

	  /**
	   * Same mapping as buildTransferResultJson, with three differences: transfermoney prefers
	   * "还款金额_输出" before the shared fallback, the two merchant fields are not copied, and remark
	   * is always "".
	   */
	  public static String buildRemainResultJson(JSONObject paramJSONObject)
	  {
	    JSONObject localJSONObject = new JSONObject();
	    try
	    {
	      localJSONObject.put("rescode", getJsonStringLower(paramJSONObject, "结果"));
	      localJSONObject.put("resmsg", getJsonStringLower(paramJSONObject, "结果描述"));
	      if (paramJSONObject.has("还款金额_输出"))
	        localJSONObject.put("transfermoney", getJsonStringLower(paramJSONObject, "还款金额_输出"));
	      else
	        localJSONObject.put("transfermoney", getJsonStringLower(paramJSONObject, "转账还款金额_输出"));
	      localJSONObject.put("payeename", getJsonStringLower(paramJSONObject, "收款人名称_输出"));
	      localJSONObject.put("payeecardno", getJsonStringLower(paramJSONObject, "收款人卡号_输出"));
	      if (paramJSONObject.has("收款卡名称_输出"))
	        localJSONObject.put("payeebankname", getJsonStringLower(paramJSONObject, "收款卡名称_输出"));
	      else
	        localJSONObject.put("payeebankname", getJsonStringLower(paramJSONObject, "收款人卡别_输出"));
	      localJSONObject.put("apporderid", getJsonStringLower(paramJSONObject, "订单号_输出"));
	      localJSONObject.put("sucflag", getJsonStringLower(paramJSONObject, "订单状态"));
	      localJSONObject.put("paymoney", getJsonStringLower(paramJSONObject, "支付金额_输出"));
	      if (paramJSONObject.has("收款人卡类型_输出"))
	        localJSONObject.put("payeecardtype", getJsonStringLower(paramJSONObject, "收款人卡类型_输出"));
	      else
	        localJSONObject.put("payeecardtype", getJsonStringLower(paramJSONObject, "卡别_输出"));
	      if (paramJSONObject.has("付款人卡类型_输出"))
	        localJSONObject.put("cardtype", getJsonStringLower(paramJSONObject, "付款人卡类型_输出"));
	      else
	        localJSONObject.put("cardtype", getJsonStringLower(paramJSONObject, "卡别_输出"));
	      if (paramJSONObject.has("付款人卡号_输出"))
	        localJSONObject.put("cardno", getJsonStringLower(paramJSONObject, "付款人卡号_输出"));
	      else
	        localJSONObject.put("cardno", getJsonStringLower(paramJSONObject, "卡号_输出"));
	      if (paramJSONObject.has("付款人卡名称_输出"))
	        localJSONObject.put("bankname", getJsonStringLower(paramJSONObject, "付款人卡名称_输出"));
	      else
	        localJSONObject.put("bankname", getJsonStringLower(paramJSONObject, "卡名称_输出"));
	      localJSONObject.put("handlingmoney", getJsonStringLower(paramJSONObject, "手续费_输出"));
	      localJSONObject.put("inserttime", getJsonStringLower(paramJSONObject, "交易时间_输出"));
	      localJSONObject.put("payername", getJsonStringLower(paramJSONObject, "付款人名称_输出"));
	      localJSONObject.put("payerphone", getJsonStringLower(paramJSONObject, "付款人手机号_输出"));
	      localJSONObject.put("msg", getJsonStringLower(paramJSONObject, "文字描述_输出"));
	      localJSONObject.put("remark", "");
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	    }
	    return localJSONObject.toString();
	  }

	  /**
	   * Decodes a byte stream of coordinate steps into text of the form "j,i," for each input
	   * step. The first value of each pair is the horizontal-style value held in j, and the second
	   * is i. Each 0 must be followed by two more bytes, or the index runs past the array.
	   */
	  public static String buildPrinterBytesFromRaw(byte[] paramArrayOfByte)
	  {
	    StringBuilder localStringBuilder = new StringBuilder();
	    int i = 0;
	    int j = 0;
	    for (int k = 0; k < paramArrayOfByte.length; k++)
	    {
	      if (paramArrayOfByte[k] == 0)
	      {
	        // 0 后面跟两个字节的绝对坐标
	        localStringBuilder.append(0 + "," + 0 + ",");
	        // For example, {0, 10, 20, 0x9A} first emits "0,0," and then "10,20,". 0x9A has bit 7
	        // set with magnitude 1, and bit 3 set with magnitude 2, so the output ends with
	        // "11,22,".
	        k++;
	        j = 0xFF & paramArrayOfByte[k];
	        k++;
	        i = 0xFF & paramArrayOfByte[k];
	      }
	      else
	      {
	        // 高 4 位与低 4 位各为带符号的相对偏移
	        if ((0x80 & paramArrayOfByte[k]) == 128)
	          j += (paramArrayOfByte[k] >> 4 & 0x7);
	        else
	          j -= (paramArrayOfByte[k] >> 4 & 0x7);
	        if ((0x8 & paramArrayOfByte[k]) == 8)
	          i += (0x7 & paramArrayOfByte[k]);
	        else
	          i -= (0x7 & paramArrayOfByte[k]);
	      }
	      localStringBuilder.append(j + "," + i + ",");
	    }
	    return localStringBuilder.toString();
	  }

	  /**
	   * Lists the non-empty "小精灵编号" ids of entries in "小精灵绑定列表" whose "设备类型" equals paramString2,
	   * ignoring case. Invalid JSON, or an entry missing one of these keys, throws JSONException,
	   * which ends parsing and returns the ids collected so far.
	   */
	  public static ArrayList<String> getBindDeviceList(String paramString1, String paramString2)
	  {
	    ArrayList localArrayList = new ArrayList();
	    try
	    {
	      JSONObject localJSONObject = new JSONObject(paramString1);
	      if (localJSONObject.has("小精灵绑定列表"))
	      {
	        JSONArray localJSONArray = localJSONObject.getJSONArray("小精灵绑定列表");
	        for (int i = 0; i < localJSONArray.length(); i++)
	        {
	          JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
	          if (!paramString2.equalsIgnoreCase(localJSONObject2.getString("设备类型")))
	            continue;
	          logMessage("小精灵编号:" + localJSONObject2.getString("小精灵编号"));
	          if ("".equals(localJSONObject2.getString("小精灵编号")))
	            continue;
	          localArrayList.add(localJSONObject2.getString("小精灵编号"));
	        }
	      }
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	    }
	    return localArrayList;
	  }

	  /**
	   * Sorts the given list in place into descending order and returns the same instance. The
	   * list must be modifiable and free of nulls.
	   */
	  public static List<Integer> sortDescending(List<Integer> paramList)
	  {
	    Collections.sort(paramList);
	    Collections.reverse(paramList);
	    for (int i = 0; ; i++)
	      if (i >= paramList.size())
	    	  return paramList;

	  }

	  /**
	   * addTextChangedListener adds rather than replaces, so calling this twice on one field
	   * attaches two watchers.
	   */
	  public static void addPhoneFormatWatcher(EditText paramEditText)
	  {
	    paramEditText.addTextChangedListener(new CardNumberWatcher(paramEditText));
	  }

	  /**
	   * Java's % keeps the sign, so -3 % 2 is -1, which is still non-zero and counts as odd.
	   */
	  public static boolean isOdd(int paramInt)
	  {
	    boolean bool = false;
	    if (paramInt % 2 != 0)
	      bool = true;
	    return bool;
	  }

	  /**
	   * Only schedules deletion at VM exit. It returns true whenever external storage is mounted,
	   * whether or not the file exists.
	   */
	  public static boolean deleteFileOnExit(Context paramContext, String paramString)
	  {
	    boolean bool = false;
	    if (Environment.getExternalStorageState().equals("mounted"))
	    {
	      new File(paramString).deleteOnExit();
	      bool = true;
	    }
	    return bool;
	  }

	  /**
	   * Converts a bitmap into one escape-sequence frame per 8-row band. Each frame holds one byte
	   * per pixel column, with the band's top row in bit 7. A pixel sets its bit when any of red,
	   * green or blue is below 255, and alpha is ignored, so fully transparent black pixels print.
	   * A height of 20 gives 1 + 19/8 = 3 bands.
	   */
	  public static byte[] bitmapToPrinterBytes(Bitmap paramBitmap)
	  {
	    int i = paramBitmap.getWidth();
	    int j = paramBitmap.getHeight();
	    // 每 8 行像素合成一列字节，非白色像素置位
	    byte[] arrayOfByte1 = new byte[i * (1 + (j - 1) / 8)];
	    byte[] arrayOfByte2 = new byte[3];
	    int[] arrayOfInt = new int[i * j];
	    paramBitmap.getPixels(arrayOfInt, 0, i, 0, 0, i, j);
	    for (int k = 0; k < j; k++)
	    {
	      for (int i1 = 0; i1 < i; i1++)
	      {
	        int i2 = arrayOfInt[(k * i + i1)];
	        int i3 = Color.red(i2);
	        int i4 = Color.green(i2);
	        int i5 = Color.blue(i2);
	        arrayOfByte2[0] = (byte)i3;
	        arrayOfByte2[1] = (byte)i4;
	        arrayOfByte2[2] = (byte)i5;
	        if ((i3 != 255) || (i4 != 255) || (i5 != 255))
	        {
	          // Byte index is band * width + column. Row k=10 falls in band 1 at bit 7 - 2 = 5.
	          int i6 = k / 8 * i + i1;
	          arrayOfByte1[i6] = (byte)((byte)(1 << 7 - (byte)(k - k / 8 * 8)) | arrayOfByte1[i6]);
	        }
	      }
	    }
	    byte[] arrayOfByte3 = new byte[i];
	    int pageIndex = 0;
	    int m = 0;
	    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
	    // The band buffer arrayOfByte3 is reused for each band. It is fully overwritten before
	    // use, because a frame is emitted only when m reaches the width.
	    for (int n = 0; n < arrayOfByte1.length; n++)
	    {
	      arrayOfByte3[m] = arrayOfByte1[n];
	      m++;
	      if (m == i)
	      {
	        if (pageIndex <= (-1 + j) / 8)
	        {
	          // ESC * 位图指令，行尾追加 CR LF
	          byte[] arrayOfByte4 = new byte[i + 7];
	          arrayOfByte4[0] = 27;
	          arrayOfByte4[1] = 42;
	          arrayOfByte4[2] = 1;
	          // Width is written low byte first. A width of 384 (0x180) gives 0x80 and then 0x01.
	          arrayOfByte4[3] = (byte)i;
	          arrayOfByte4[4] = (byte)(i >> 8);
	          System.arraycopy(arrayOfByte3, 0, arrayOfByte4, 5, arrayOfByte3.length);
	          arrayOfByte4[(-2 + arrayOfByte4.length)] = 13;
	          arrayOfByte4[(-1 + arrayOfByte4.length)] = 10;
	          localByteArrayOutputStream.write(arrayOfByte4, 0, arrayOfByte4.length);
	          try
	          {
	            localByteArrayOutputStream.flush();
	          }
	          catch (IOException localIOException)
	          {
	            localIOException.printStackTrace();
	          }
	          pageIndex++;
	        }
	        m = 0;
	      }
	    }
	    return localByteArrayOutputStream.toByteArray();
	  }

	  /**
	   * Returns 0 only when the package lookup fails.
	   */
	  public static int getAppVersionCode(Context paramContext)
	  {
	    int i = 0;
	    try
	    {
	      i = paramContext.getPackageManager().getPackageInfo(paramContext.getApplicationContext().getPackageName(), 0).versionCode;
	    }
	    catch (PackageManager.NameNotFoundException localNameNotFoundException)
	    {
	      localNameNotFoundException.printStackTrace();
	    }
	    return i;
	  }

	  /**
	   * Decodes a file through a stream that is always closed in finally. A missing file gives
	   * null, and undecodable data also gives null from decodeStream.
	   */
	  public static Bitmap decodeFileBitmap(String paramString)
	  {
	    Bitmap localBitmap;
	    FileInputStream localFileInputStream = null;
	    try
	    {
	      localFileInputStream = new FileInputStream(paramString);
	      localBitmap = BitmapFactory.decodeStream(localFileInputStream);
	    }
	    catch (FileNotFoundException localFileNotFoundException)
	    {
	      localFileNotFoundException.printStackTrace();
	      localBitmap = null;
	    }
	    finally
	    {
	      if (localFileInputStream != null)
	      {
	        try
	        {
	          localFileInputStream.close();
	        }
	        catch (IOException localIOException)
	        {
	          localIOException.printStackTrace();
	        }
	      }
	    }
	    return localBitmap;
	  }

	  /**
	   * Identical to decodeScaledBitmap: a bounds pass, a subsample from the larger rounded-up
	   * ratio, then a stretch to exactly the requested size.
	   */
	  public static Bitmap decodeScaledPath(String paramString, int paramInt1, int paramInt2)
	  {
	    BitmapFactory.Options localOptions = new BitmapFactory.Options();
	    localOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(paramString, localOptions);
	    int i = (int)Math.ceil((float)localOptions.outWidth / paramInt1);
	    int j = (int)Math.ceil((float)localOptions.outHeight / paramInt2);
	    if ((i > 1) && (j > 1))
	    {
	      if (i > j)
	        localOptions.inSampleSize = i;
	      else
	        localOptions.inSampleSize = j;
	    }
	    localOptions.inJustDecodeBounds = false;
	    Bitmap localBitmap = BitmapFactory.decodeFile(paramString, localOptions);
	    return Bitmap.createScaledBitmap(localBitmap, paramInt1, paramInt2, true);
	  }

	  public static String getOsVersion()
	  {
	    String str = "";
	    try
	    {
	      str = Build.VERSION.RELEASE;
	    }
	    catch (Exception localException)
	    {
	    }
	    return str;
	  }

	  /**
	   * Returns the subscriber id, or "" when it is null or the call throws, for example a
	   * SecurityException when the phone-state permission is not granted.
	   */
	  public static String getSubscriberId(Activity paramActivity)
	  {
	    TelephonyManager localTelephonyManager = (TelephonyManager)paramActivity.getSystemService("phone");
	    String str1 = "";
	    try
	    {
	      String str2 = localTelephonyManager.getSubscriberId();
	      if (str2 == null)
	        str2 = "";
	      return str2;
	    }
	    catch (Exception localException)
	    {
	    }
	    return str1;
	  }

	  /**
	   * Left-pads paramString1 with '0' up to the numeric length in paramString2 and forces a '1'
	   * at the position that many characters from the right. For example, ("101", "5") gives
	   * "10101", and ("10010", "3") gives "10110". The output length is the larger of the two
	   * lengths. A non-numeric paramString2 throws NumberFormatException.
	   */
	  public static String padBinaryString(String paramString1, String paramString2)
	  {
	    int i = Integer.parseInt(paramString2);
	    int j = paramString1.length();
	    int k;
	    if (j > i)
	      k = j;
	    else
	      k = i;
	    StringBuffer localStringBuffer = new StringBuffer();
	    for (; k > 0; k--)
	    {
	      if (k == i)
	    	  localStringBuffer.append("1");
	      else if (k > j)
	    	  localStringBuffer.append("0");
	      else
	    	  localStringBuffer.append(paramString1.charAt(j - k));
	    }
	    return localStringBuffer.toString();
	  }

	  /**
	   * Parses "splashList" entries and keeps those whose endTime, in epoch seconds, is still in
	   * the future. startTime is stored but not compared. For each expired entry, the cached
	   * "<id>.png" in the files directory is deleted. Every entry needs all five keys and a
	   * numeric endTime; otherwise the exception ends the loop and only the earlier entries are
	   * returned. Null or empty input gives an empty list.
	   */
	  public static List<SplashItem> loadSplashList(Context paramContext, String paramString)
	  {
	    ArrayList localArrayList = new ArrayList();
	    if ((paramString == null) || ("".equals(paramString)))
	      return localArrayList;
	    try
		{
	      JSONObject localJSONObject = new JSONObject(paramString);
	      if (!localJSONObject.has("splashList"))
	        return localArrayList;
      	  JSONArray localJSONArray = localJSONObject.getJSONArray("splashList");
		  for (int i = 0; i< localJSONArray.length(); i++)
		  {
			SplashItem localSplashItem = new SplashItem();
			JSONObject localJSONObject1 = localJSONArray.getJSONObject(i);
			String str1 = localJSONObject1.getString("startTime");
			String str2 = localJSONObject1.getString("endTime");
			String str3 = localJSONObject1.getString("downloadUrl");
			String str4 = localJSONObject1.getString("md5");
			String str5 = localJSONObject1.getString("id");
			// endTime 以秒为单位，当前时间换算成秒后比较
			long longValue = System.currentTimeMillis() / 1000L;
		
			localSplashItem.setId(str5);
			localSplashItem.setStartTime(str1);
			localSplashItem.setEndTime(str2);
			localSplashItem.setDownloadUrl(str3);
			localSplashItem.setMd5(str4);
			if (longValue < Long.parseLong(localSplashItem.getEndTime()))
			{	
				localArrayList.add(localSplashItem);
			}
			else
			{
				File localFilesDir = paramContext.getFilesDir();
				File localFile = new File(localFilesDir + "/" + localSplashItem.getId() + ".png");
				// The canonical-path test limits deletion to files inside the files directory. An
				// id such as "../x" resolves outside it and is left alone.
				if (localFile.getCanonicalPath().startsWith(localFilesDir.getCanonicalPath() + File.separator) && localFile.exists())
					localFile.delete();
			}
		  }
		}
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  	return localArrayList;
	  }

	  /**
	   * Encodes text as a QR code through zxing with a UTF-8 hint, rendered width x width. Dark
	   * modules are opaque black and every other pixel stays 0, which is fully transparent rather
	   * than white. The border is then trimmed to margin pixels on each side. A WriterException
	   * gives null.
	   */
	  public static Bitmap createQrCode(String paramString, int width, int margin)
	  {
	    Bitmap localBitmap;
	    try
	    {
	      Hashtable localHashtable = new Hashtable();
	      localHashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
	      BitMatrix localBitMatrix = new MultiFormatWriter().encode(paramString, BarcodeFormat.QR_CODE, width, width, localHashtable);
	      int matrixWidth = localBitMatrix.getWidth();
	      int matrixHeight = localBitMatrix.getHeight();
	      int[] arrayOfInt = new int[matrixWidth * matrixHeight];
	      int i = 0;
	      int j = 0;
	      int k = 0;
	      for (int l = 0; l < matrixHeight; l++)
	      {
	        for (int m = 0; m < matrixWidth; m++)
	        {
	          // The row-major scan means the first dark module found is the top-left corner of the
	          // code, which gives both the left and top offsets of the white border.
	          if (localBitMatrix.get(m, l))
	          {
	            // 记录第一个黑点的位置，用于裁掉多余白边
	            if (k == 0)
	            {
	              k = 1;
	              i = l;
	              j = m;
	            }
	            arrayOfInt[l * matrixWidth + m] = 0xFF000000;
	          }
	        }
	      }
	      localBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
	      localBitmap.setPixels(arrayOfInt, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
	      // For example, in a 400x400 matrix whose first dark module is at (40, 40) with margin
	      // 10, the crop starts at (30, 30) and is 340x340. When the border is already at most
	      // margin wide, nothing is cropped. The crop is symmetric and assumes equal borders on
	      // opposite sides.
	      if (j > margin)
	      {
	        int n = j - margin;
	        int i1 = i - margin;
	        if ((n >= 0) && (i1 >= 0))
	          localBitmap = Bitmap.createBitmap(localBitmap, n, i1, matrixWidth - n * 2, matrixHeight - i1 * 2);
	      }
	    }
	    catch (WriterException localWriterException)
	    {
	      localWriterException.printStackTrace();
	      localBitmap = null;
	    }
	    return localBitmap;
	  }

	  /**
	   * The application's label, as the launcher shows it.
	   */
	  public static String getAppName(Context paramContext)
	  {
	    return paramContext.getApplicationInfo().loadLabel(paramContext.getPackageManager()).toString();
	  }

	  public static String getProductName()
	  {
	    return Build.PRODUCT;
	  }

	  /**
	   * "com.prilalix.xqd" is returned only when getPackageName throws.
	   */
	  public static String getPackageName2(Context paramContext)
	  {
	    String packagename = "com.prilalix.xqd";
	    try
	    {
	      packagename = paramContext.getPackageName();
	      return packagename;
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	    return packagename;
	  }

	  /**
	   * Same as getBindDeviceList with the device type fixed to "小精灵".
	   */
	  public static ArrayList<String> getXiaoJingLingBindList(String paramString)
	  {
	    return getBindDeviceList(paramString, "小精灵");
	  }

	  /**
	   * Like getBindDeviceList, but builds a ResponseInfo for every matching entry. value2 holds
	   * the id and is left unset when the id is empty instead of skipping the entry; value3 holds
	   * "mac地址" when present. Null or empty input returns an empty list before any parsing.
	   */
	  private static ArrayList<ResponseInfo> getBindListByType(String paramString1, String paramString2)
	  {
	    ArrayList localArrayList = new ArrayList();
	    if ((paramString1 == null) || ("".equals(paramString1)))
		  return localArrayList;
	    try
		{
	      JSONObject localJSONObject = new JSONObject(paramString1);
	      if (!localJSONObject.has("小精灵绑定列表"))
		    		  return localArrayList;
		JSONArray localJSONArray = localJSONObject.getJSONArray("小精灵绑定列表");
		for (int i = 0; i< localJSONArray.length(); i++)
		{
	      JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
	      ResponseInfo localResponseInfo = new ResponseInfo();
	      if (!paramString2.equalsIgnoreCase(localJSONObject2.getString("设备类型")))
	         continue;
	      logMessage("小精灵编号:" + localJSONObject2.getString("小精灵编号"));
	      if (!"".equals(localJSONObject2.getString("小精灵编号")))
	         localResponseInfo.setValue2(localJSONObject2.getString("小精灵编号"));
	      if (localJSONObject2.has("mac地址"))
	        localResponseInfo.setValue3(localJSONObject2.getString("mac地址"));
	      localArrayList.add(localResponseInfo);
	    	}
		}
	    catch (JSONException localJSONException)
		{
	      localJSONException.printStackTrace();
		}
	   	return localArrayList;
	  }

	  /**
	   * Returns the telephony device id, or the Wi-Fi MAC address when the device id is null,
	   * empty or unavailable. The result is never null, because nullToEmpty turns a missing MAC
	   * into "".
	   */
	  public static String getDeviceId(Context paramContext)
	  {
	    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
	    String localObject2 = "";
	    try
	    {
	      localObject2 = localTelephonyManager.getDeviceId();
	    }
	    catch (Exception localException)
	    {
	    }
	    // 取不到设备号时改用 WiFi MAC 地址
	    if ((localObject2 == null) || ("".equals(localObject2)))
	    {
	      WifiInfo localWifiInfo = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo();
	      localObject2 = "";
	      try
	      {
	        localObject2 = localWifiInfo.getMacAddress();
	      }
	      catch (Exception localexception)
	      {
	      }
	    }
	    return nullToEmpty(localObject2);
	  }

	  public static ArrayList<ResponseInfo> getMposBindList(String paramString)
	  {
	    return getBindListByType(paramString, "mpos");
	  }

	  /**
	   * True only when available bytes are exactly zero. Block size is widened to long before
	   * multiplying, so large volumes do not overflow.
	   */
	  public static boolean isExternalStorageFull()
	  {
	    boolean bool = false;
	    StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long l1 = localStatFs.getBlockSize();
	    if (l1 * localStatFs.getAvailableBlocks() == 0L)
	      bool = true;
	    return bool;
	  }

	  public static long getDataFreeSpace()
	  {
	    // Free bytes on the internal "/data" partition.
	    return getAvailableBytes("/data");
	  }

	  /**
	   * Bind entries whose device type matches Constants.cardReaderPlusName.
	   */
	  public static ArrayList<ResponseInfo> getSecondaryBindList(String paramString)
	  {
	    return getBindListByType(paramString, Constants.cardReaderPlusName);
	  }

	  /**
	   * Returns five strings: MCC, MNC, cell id, area code and a text list of neighbouring cells.
	   * Any failure blanks only the neighbour text. Values read before the failure stay in the
	   * result, and the others stay at "" or 0.
	   */
	  public static String[] getCellInfo(Context paramContext)
	  {
	    String[] returnString = { "", "", "", "", "" };
	    String str1 = "";
	    String str2 = "";
	    String str3 = "";
	    String str4 = "";
	    int i = 0;
	    int j = 0;
	    try
	    {
		      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		      str1 = localTelephonyManager.getNetworkOperator();
		      // The operator string is split after three characters, so "12345" gives MCC "123"
		      // and MNC "45".
		      if ((str1 != null) && (str1.length() >= 3))
		      {
		        str2 = str1.substring(0, 3);
		        str3 = "" + str1.substring(3);
		      }
			      Object localObject = localTelephonyManager.getCellLocation();
			      // For GSM, j holds the LAC and i the cell id. For CDMA, the network id and base
			      // station id go into the same two slots.
			      if ((localObject instanceof GsmCellLocation))
			      {
			        GsmCellLocation localGsmCellLocation2 = (GsmCellLocation)localObject;
			        j = localGsmCellLocation2.getLac();
			        i = localGsmCellLocation2.getCid();
			      }
			      else if ((localObject instanceof CdmaCellLocation))
			      {
			        CdmaCellLocation localCdmaCellLocation = (CdmaCellLocation)localObject;
			        j = localCdmaCellLocation.getNetworkId();
			        i = localCdmaCellLocation.getBaseStationId();
			      }
			      List localList = localTelephonyManager.getNeighboringCellInfo();
			      if (localList != null)
			      {
				      StringBuffer localStringBuffer = new StringBuffer();
				      int k = localList.size();
				      // 最多取 3 个邻近基站
				      int m = 3;
				      // At most three neighbours are listed, each on its own line.
				      if (k <= m)
				    	  m = k;
					  for (int n = 0; ; n++)
					  {
						    if (n >= m)
						    {
						      str4 = localStringBuffer.toString();
						      break;
						    }
						    NeighboringCellInfo localNeighboringCellInfo = (NeighboringCellInfo)localList.get(n);
						    localStringBuffer.append(" LAC : " + localNeighboringCellInfo.getLac());
						    localStringBuffer.append(" CID : " + localNeighboringCellInfo.getCid());
						    int i1 = localNeighboringCellInfo.getRssi();
						    // The raw RSSI in ASU is converted to dBm as 2 * rssi - 113, so 20
						    // gives -73.
						    localStringBuffer.append(" BSSS : " + (i1 * 2 - 113) + "\n");
					  }
			      }
		    	}
		    catch (Throwable localThrowable)
		    {
		      localThrowable.printStackTrace();
		      str4 = "";
		    }
			returnString[0] = str2;
			returnString[1] = str3;
		    // A cell id of 0 or -1 is reported as "", but the area code in slot 3 is always
		    // written, even when it is 0.
		    if ((i != 0) && (-1 != i))
		    {	
		      returnString[2] = ("" + i);
		    }
		    else
		    {
		    	returnString[2] = "";
		    }
		    returnString[3] = ("" + j);
		    returnString[4] = str4;
		    return returnString;
	  }

	  public static long getExternalFreeSpace()
	  {
	    return Environment.getExternalStorageState().equals("mounted") ? getAvailableBytes(Environment.getExternalStorageDirectory().toString()) : 0L;
	  }

	  /**
	   * Combines the last fix from LocationHelper with getCellInfo into a JSON string in which
	   * every value is a string. Without a fix, it starts location updates if the helper has no
	   * client and sends zero coordinates with empty codes, so only a later call can include a
	   * fix. Any failure returns "".
	   */
	  public static String getLocationJson(Context context2)
	  {
	    String str1 = "";
	    String str2 = "";
	    String str3 = "";
	    String str4 = "";
	    String str5 = "";

	    try
	   {
	      BDLocation localObject = LocationHelper.getInstance().getLastLocation();
	      Double localDouble1 = Double.valueOf(0.0D);
	      Double localDouble2 = Double.valueOf(0.0D);
	      Double localDouble3 = Double.valueOf(0.0D);
	      String str6;
	      if (localObject != null)
	      {
	        localDouble1 = Double.valueOf(localObject.getLatitude());
		    localDouble2 = Double.valueOf(localObject.getLongitude());
		    localDouble3 = Double.valueOf(localObject.getAltitude());
		    str6 = "" + localObject.getLocType();
		    if (localObject.hasRadius())
		    {
		      // Radius is filled only when the fix reports one; otherwise it stays "".
		      str1 = nullToEmpty("" + localObject.getRadius());
		    }
		    // Address fields are filled only when the location type equals 161. For any other type
		    // they stay "".
		    if (localObject.getLocType() == 161)
		    {
		      str2 = localObject.getProvince();
		      str3 = localObject.getCity();
		      str4 = localObject.getDistrict();
		      str5 = localObject.getAddrStr();
		    }
	      }
	      else
	      {
		    logMessage("#########百度地理位置为空");
		    LocationHelper localLocationHelper = LocationHelper.getInstance();
		    if (localLocationHelper.getClient() == null)
		      localLocationHelper.startLocation(context2);
		    str5 = "";
		    str6 = "";
		    str3 = "";
		    str4 = "";
		    str2 = "";
	      }

	      String[] arrayOfString = getCellInfo(context2);
	      String str8 = arrayOfString[0];
	      String str9 = arrayOfString[1];
	      String str10 = arrayOfString[2];
	      String str11 = arrayOfString[3];
	      String str12 = arrayOfString[4];
	      JSONObject localJSONObject = new JSONObject();
	      try
	      {
	        localJSONObject.put("latitude", localDouble1 + "");
	        localJSONObject.put("longitude", localDouble2 + "");
	        localJSONObject.put("altitude", "" + localDouble3);
	        localJSONObject.put("mcc", str8);
	        localJSONObject.put("mnc", str9);
	        localJSONObject.put("cellID", str10);
	        localJSONObject.put("lac", str11);
	        localJSONObject.put("cellInfos", str12);
	        localJSONObject.put("radius", "" + str1);
	        localJSONObject.put("code", "" + str6);
	        // org.json's put with a null value removes the key, so an address field that comes
	        // back null is left out instead of being written as "".
	        localJSONObject.put("province", str2);
	        localJSONObject.put("city", str3);
	        localJSONObject.put("district", str4);
	        localJSONObject.put("addr", str5);
	        return localJSONObject.toString();
	      }
	      catch (JSONException localJSONException)
	      {
	        localJSONException.printStackTrace();
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	      localThrowable.printStackTrace();
	    }
	    return "";
	  }

	  /**
	   * Formats an amount with at least one integer digit and exactly two decimals. For example,
	   * "5" gives "5.00" and "1234.567" gives "1234.57". Null or empty gives "0.00", and text that
	   * is not a number throws NumberFormatException to the caller. DecimalFormat uses the default
	   * locale, so the decimal separator follows it.
	   */
	  public static String formatAmount(String paramString)
	  {
	    String str = "0.00";
	    if ((paramString == null) || ("".equals(paramString)))
	      return str;
	    double d = Double.valueOf(paramString).doubleValue();
	    DecimalFormat localDecimalFormat = new DecimalFormat("######0.00");
	    return localDecimalFormat.format(d);
	  }

	  @SuppressLint("NewApi")
	public static String getBlueMac(Context paramContext)
	  {
	    String str1 = "";
	    try
	    {
	      // 状态停留在 start 说明上次读取没有正常结束，不再读取
	      String localObject2 = PrefsUtils.getStringPref(paramContext, "blue_status", "");
	      if ("start".equals(localObject2))
	      {
	        str1 = "";
	      }
	      else
	      {
	        // "start" is written before touching the adapter and "end" only after. If the read
	        // crashes the process or throws, the flag stays "start", and every later call returns
	        // "" without trying, because this method alone sets the flag back to "end".
	        PrefsUtils.putStringPref(paramContext, "blue_status", "start");
	        BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        if (localBluetoothAdapter != null)
	          if (localBluetoothAdapter.isEnabled())
	            str1 = localBluetoothAdapter.getAddress();
	          else
	            str1 = "";
	        else
	          str1 = "";
	        PrefsUtils.putStringPref(paramContext, "blue_status", "end");
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	      localThrowable.printStackTrace();
	    }
	    return str1;
	  }

	  /**
	   * Returns true for a click within 800 ms of the last accepted one. A rejected click does not
	   * move the timestamp, so a burst is measured from its first click. For example, with an
	   * accepted click at t=1000, t=1500 is rapid and t=1900 is accepted and becomes the new
	   * reference. A gap of zero or less, for example after the clock moves back, is accepted.
	   */
	  public static boolean isRapidClick()
	  {
	    boolean bool;
	    long l = System.currentTimeMillis();
	    long t =  l - lastClickTime;
	    if ((0L < t) && (t < 800L))
	    {
	      bool = true;
	    }
	    else
	    {
		      lastClickTime = l;
		      bool = false;
	    }
	    return bool;
	  }

	  /**
	   * True only when the text has a dot, its first part parses as 2 and its second part parses
	   * as 0, 1 or 2. "2.1.5" passes, while "2.3", "3.0" and "2" fail. "2." splits into one part,
	   * and the resulting index error is caught and returns false, as does null.
	   */
	  public static boolean isValidVersion(String paramString)
	  {
	    boolean bool = true;
	    if (paramString != null)
	    {
			try
			{
		      if (paramString.indexOf(".") != -1)
		      {
				String[] arrayOfString = paramString.split("\\.");
				int i = Integer.parseInt(arrayOfString[0]);
				int j = Integer.parseInt(arrayOfString[1]);
				if ((i != 2) || (j >= 3))
				  bool = false;
		      }
		      else
		      {
		        bool = false;
		      }
			}
	      catch (Exception localException)
	      {
	    	  return false;
	      }
	    }
	    else
	    {
	      bool = false;
	    }
	    return bool;
	  }

	/**
	 * Same start/end preference guard as getBlueMac, under the key "wifi_status". It returns the
	 * MAC address only when Wi-Fi is enabled and connection info is available, and "" otherwise.
	 */
	public static String getWifiMac(Context paramContext)
	  {
	    String str1 = "";
	    try
	    {
	      // 状态停留在 start 说明上次读取没有正常结束，不再读取
	      String str2 = PrefsUtils.getStringPref(paramContext, "wifi_status", "");
	      if ("start".equals(str2))
	      {
	        str1 = "";
	      }
	      else
	      {
	        PrefsUtils.putStringPref(paramContext, "wifi_status", "start");
	        WifiManager localWifiManager = (WifiManager)paramContext.getSystemService("wifi");
	        WifiInfo localWifiInfo;
	        if ((localWifiManager != null) && (localWifiManager.isWifiEnabled())
	            && ((localWifiInfo = localWifiManager.getConnectionInfo()) != null))
	        {
	          str1 = localWifiInfo.getMacAddress();
	        }
	        else
	        {
	          str1 = "";
	        }
	        PrefsUtils.putStringPref(paramContext, "wifi_status", "end");
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	      localThrowable.printStackTrace();
	    }
	    return str1;
	  }

	  /**
	   * True for exactly eleven digits starting with 1, such as "12345678901".
	   */
	  public static boolean isPhoneNumber(String paramString)
	  {
	    return (paramString != null) && Pattern.compile("^(1)\\d{10}$").matcher(paramString).matches();
	  }

	  /**
	   * Keeps the first three and the characters at positions 7 to 10, so "12345678901" gives
	   * "123****8901". Characters after the eleventh are dropped. Input shorter than 11 gives "".
	   */
	  public static String maskPhoneNumber(String phone) {
			if (!TextUtils.isEmpty(phone) && phone.length()>=11) {
				StringBuilder strBld = new StringBuilder();
				strBld.append(phone.subSequence(0, 3));
				strBld.append("****");
				strBld.append(phone.subSequence(7, 11));
				return strBld.toString();
			}
			return "";
	  }

	  /**
	   * True when any known network, not only the active one, is in the CONNECTED state.
	   */
	  public static boolean isNetworkConnected(Context paramContext)
	  {
	    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
	    if (localConnectivityManager != null)
	    {
	      NetworkInfo[] arrayOfNetworkInfo = localConnectivityManager.getAllNetworkInfo();
	      if (arrayOfNetworkInfo != null)
	      {
	        for (NetworkInfo localNetworkInfo : arrayOfNetworkInfo)
	        {
	          if (localNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
	            return true;
	        }
	      }
	    }
    	return false;
	  }

	  /**
	   * Returns the app's internal cache directory whether or not external storage is mounted,
	   * creating it if needed.
	   */
	  public static String getCacheDirPath(Context context) {
			File dirPath;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				dirPath = context.getCacheDir();
			} else {
				dirPath = context.getCacheDir();
			}
			if (!dirPath.exists()){
				dirPath.mkdirs();	
			}	
			return dirPath.getAbsolutePath();
		}

	  public static boolean containsChinese(String paramString)
	  {
	    // Matches any character from U+4E00 (一) to U+9FA5 (龥), the base CJK unified ideograph
	    // range.
	    return Pattern.compile("[一-龥]").matcher(paramString).find();
	  }

	  /**
	   * When external storage is mounted, the path is built by hand as
	   * Android/data/<package>/cache under the external root. The mkdirs result is ignored, so the
	   * path is returned even if it could not be created.
	   */
	  public static String getExternalCacheDir(Context context)
	{
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir.getAbsolutePath();
	}

	  /**
	   * Splits the input into groups of four separated by spaces, with any remainder appended
	   * last. For example, "1234567890123456789" gives "1234 5678 9012 3456 789". The final trim
	   * removes the trailing space when the length is a multiple of four, so "12345678" gives
	   * "1234 5678".
	   */
	  public static String formatCardNo(String paramString)
	  {
	    String str1;
	    if ((paramString == null) || ("".equals(paramString)))
	    {
	      str1 = "";
	    }
	    else
	    {
	      int i = paramString.length() / 4;
	      StringBuffer localStringBuffer = new StringBuffer();
	      for (int j = 1; j <= i; j++)
	      {
		    localStringBuffer.append(paramString.substring(4 * (j - 1), j * 4));
		    localStringBuffer.append(" ");
	      }
	      str1 = localStringBuffer.append(paramString.substring(i * 4, paramString.length())).toString().trim();
	    }
	    return str1;
	  }

	  /**
	   * Serializes label, package name, version name and version code of installed packages that
	   * pass the filter into a JSON array string. An entry whose put throws is skipped. With no
	   * installed packages at all, the result stays "" instead of "[]".
	   */
	  public static String getUserAppsJson(Context context)
		{
			if (context == null) {
				return "";
			}
			JSONArray localJSONArray = new JSONArray();
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			String str = "";
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				// 过滤系统程序
				if ((packageInfo.applicationInfo.flags & 1) == 0) {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("appname", packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
						jsonObj.put("packagename", packageInfo.packageName);
						jsonObj.put("versionname", packageInfo.versionName);
						jsonObj.put("versioncode", packageInfo.versionCode);
						localJSONArray.put(jsonObj);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		        // The string is rebuilt after every package, so the last pass holds the full
		        // array. Every '&', '=' and '#' is removed from the whole text, including inside
		        // app names.
		        str = localJSONArray.toString().replaceAll("&", "").replaceAll("=", "").replaceAll("#", "");

			}
	        return str;
		}

		/**
		 * Extracts a length-prefixed field from a hex string. The length byte is at index 4, or at
		 * index 5 when the text starts with "FFFF", and that many following bytes are returned as
		 * hex through ConvertTools. For example, the bytes 00 00 00 00 03 AA BB CC give the three
		 * bytes AA BB CC. Input too short for the declared length throws an index error.
		 */
		public static String parseHexPayload(String paramString) {
			int i = 4;
			boolean bool = paramString.startsWith("FFFF");

			if (bool) {
				i = 5;	
			}
			
			byte[] arrayOfByte1 = ConvertTools.strToHexByte(paramString);
			// 第 i 个字节为后续数据的长度
			int j = ConvertTools.HexToInt(ConvertTools.bytesToHexStr(new byte[] { arrayOfByte1[i] }));
			byte[] arrayOfByte2 = new byte[j];
			for (int k = 0; k < j; k++)
				arrayOfByte2[k] = arrayOfByte1[(i+k+1)];

			String str = ConvertTools.bytesToHexStr(arrayOfByte2);
			str.replaceAll("F", "");
			str.replaceAll("f", "");
			return str;
		}
	
		/**
		 * The three user entries are overwritten with "" rather than removed.
		 */
		public static void clearUserInfo(Context context) {
			PrefsUtils.putStringPref(context, context.getString(R.string.user_code), "");
			PrefsUtils.putStringPref(context, context.getString(R.string.user_ticket), "");
			PrefsUtils.putStringPref(context, context.getString(R.string.user_name), "");
		}

		/**
		 * Parses yyyy/MM/dd as midnight of that day and compares it with the current time, so
		 * today's date also counts as before and returns true. Unparseable text gives false.
		 */
		public static boolean isDateBeforeToday(String paramString) {
			boolean bool = false;
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
			try {
				bool = localSimpleDateFormat.parse(paramString).before(new Date());
			} catch (ParseException localParseException) {
				localParseException.printStackTrace();
				bool = false;
			}
			return bool;
		}

		/**
		 * Splits on '|', swaps the first two fields under the HV/SV rule, and rejoins the fields,
		 * dropping empty ones after the first. For example, "HVa|SVb||c" gives "SVb|HVa|c". Null
		 * gives "".
		 */
		public static String joinPipeFields(String paramString)
		{
			String str = "";
			if (paramString != null)
			{
				String[] arrayOfString = paramString.split("\\|");
				// 第一段含 HV 且第二段含 SV 时交换前两段
				if ((arrayOfString.length > 1) && (arrayOfString[0].indexOf("HV") != -1) && (arrayOfString[1].indexOf("SV") != -1)) {
					String localObject = arrayOfString[0];
					arrayOfString[0] = arrayOfString[1];
					arrayOfString[1] = localObject;
				}
				str = arrayOfString[0];
				for (int i = 1; i < arrayOfString.length; i++)
				{
					if (!"".equals(arrayOfString[i]))
						str = str + "|" + arrayOfString[i];
				}
			}
			return str;
		}

		/**
		 * Empty or null input gives null, not "". Only ordinary spaces are removed inside the
		 * text; other whitespace such as tabs remains unless it is at the ends.
		 */
		public static String removeSpaces(String paramString)
		{
			if (TextUtils.isEmpty(paramString)){
				return null;	
			}
			return paramString.trim().replace(" ", "");
		}
		
		/**
		 * For input longer than 8 characters, keeps the first and last four and replaces each
		 * middle character with an asterisk, so "1234567890" gives "1234**7890". Shorter input is
		 * returned unchanged.
		 */
		public static String maskMiddleDigits(String paramString)
		{	
			int length = paramString.length();
		    StringBuilder strBld = new StringBuilder();
			if(length > 8)
			{
				strBld.append(paramString.subSequence(0, 4));
				String str = paramString.subSequence(4, length - 4).toString();
				for (int j = 0; j < str.length(); j++) {
					strBld.append("*");
				}
				strBld.append(paramString.subSequence(length - 4, length));
			    
			    return strBld.toString();
			}
			return paramString;
		}

		/**
		 * Parses through float and rounds half-even to two decimals, so "2.5" gives "2.50" and
		 * "0.125" gives "0.12".
		 */
		public static String formatTwoDecimals(String paramString)
		{
			return String.valueOf(new DecimalFormat("0.00").format(Float.parseFloat(paramString)));
		}

		/**
		 * Null, or input of four characters or fewer, is returned unchanged.
		 */
		public static String lastFourChars(String cardNo)
		{
			if ((cardNo == null) || (cardNo.length() <= 4))
				return cardNo;
			int length = cardNo.length();
			return cardNo.subSequence(length - 4, length).toString();
		}

		/**
		 * Accepts an optional sign followed by digits with an optional fraction, or by a fraction
		 * alone. "+1.5", "-.5" and "10" match, while "1.", "1e3" and "" do not.
		 */
		public static boolean isNumeric(String amount)
		{
			boolean bool = false;
			if (amount.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$"))
				bool = true;
			return bool;
		}

		/**
		 * Free bytes on the filesystem holding the path, as available blocks times block size. l1
		 * is a long, so the product is computed in long.
		 */
		private static long getAvailableBytes(String paramString)
		{
		    StatFs mStatFs = new StatFs(paramString);
		    mStatFs.restat(paramString);
		    long l1 = mStatFs.getAvailableBlocks();

		    return mStatFs.getBlockSize() * l1;
		}
	  
}
