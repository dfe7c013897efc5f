/*
 * Buffers log lines in an in-memory queue, appends them to a file from a writer thread, and later
 * posts that file to a fixed HTTP endpoint in chunks. recordLog formats a line and enqueues it;
 * writeLogLoop opens the file through openLogFile, drains the queue with writeUTF and waits on the
 * queue between batches. loadLogEntries swaps the live log out to an upload file under the queue
 * lock and reads it from an offset kept in SharedPreferences. It sends each chunk of about 50 KB
 * as XML and saves the offset only after the server answers ok.
 */
package com.prilalix.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用于记录日志，进行上传的工具类
 */
public class LogUploader {

    // 文件存储
    private static String logDir = "";
    /**
     * All three names are joined to logDir: the live log, a temporary trimmed copy built by
     * openLogFile, and the file that loadLogEntries uploads from.
     */
    private static String logFileName = "qdlog.txt";// 日志文件
    private static String backupFileName = "qdlog_bak.txt";// 日志备份文件
    private static String uploadFileName = "qdlog_upload.txt";// 日志上传文件

    /**
     * Append stream to the live log; openLogFile opens it and loadLogEntries reopens it on a new
     * file after each swap.
     */
    private static DataOutputStream logStream = null;

    /**
     * writeLogLoop tests this only after waking from wait, so clearing it stops the writer at the
     * next enqueue or interrupt.
     */
    public static boolean running = true;

    // 消息队列
    private static Queue<String> logQueue = new LinkedList<String>();

    /**
     * 从SharedPreferences中拿数据
     */
    public static Integer getPrefInt(Context context, String key, int i) {
        // Reads from the private preferences file qdlog_db; i is returned when key is absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences("qdlog_db", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, i);
    }

    /**
     * 存到SharedPreferences中
     */
    public static void putPrefInt(Context context, String key, int i) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("qdlog_db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, i);
        // commit writes synchronously, so a saved upload offset is stored before the next chunk is
        // read.
        editor.commit();
    }

    /**
     * 消除、替换特殊字符
     */
    public static String sanitize(String s) {
        // Newlines become | and colons, commas and double quotes are dropped, because these would
        // break the unquoted context value that recordLog writes; for example a:b,"c" followed by
        // a newline and d becomes abc|d. A null s throws NullPointerException.
        return s.replace("\n", "|").replace(":", "").replaceAll(",", "").replaceAll("\"", "").replace("\n", "");
    }

    /**
     * 组装服务端参数
     * 
     * @param log
     *            日志文本
     * @param version
     *            app版本
     * @param appName
     *            app名称
     * @param user_id
     *            用户号
     */
    public static String buildUploadParams(String log, String version, String appName, String user_id) {
        StringBuilder sb = new StringBuilder();
        // The log XML is URL-encoded; the other values are joined as given. loc is always sent
        // empty.
        sb.append("log=" + encodeParam(log));
        sb.append("&mobileinfo=" + user_id);
        sb.append("&phonetype=" + CommonUtils.getDeviceModel());
        sb.append("&phonesystem=android");
        sb.append("&phonesystemversion=" + CommonUtils.getOsVersion());
        sb.append("&appname=" + appName);
        sb.append("&loc=");
        sb.append("&version=" + version);
        return sb.toString();
    }

    private static String encodeParam(String s) {
        try {
            // Every Java platform must support UTF-8, so the fallback that returns s unencoded is
            // not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * 压入消息队列
     */
    public static void enqueue(String line) {
        // Holding the queue's monitor guards the LinkedList, which is not thread-safe, and is
        // required for notify, which wakes writeLogLoop from its wait.
        synchronized (logQueue) {
            logQueue.offer(line);
            logQueue.notify();
        }
    }

    public static void recordLog(String context, String userId, String deviceId) {
        StringBuilder sb = new StringBuilder();
        // Builds {timestamp:...,type:...,context:...,user_id:"...",device_id:"..."}.
        // loadLogEntries parses it back with JSONObject. A null userId or deviceId is
        // stored as an empty string, quoted so that the line still parses.
        String timestamp = "timestamp:" + System.currentTimeMillis();

        // For example, recordLog("pay ok", null, "D1") enqueues
        // {timestamp:123,type:mPOS,context:pay ok,user_id:"",device_id:"D1"} when the clock reads
        // 123.
        context = sanitize(context);
        sb.append("{");
        sb.append(timestamp);
        sb.append(",type:mPOS");
        sb.append(",context:" + context);
        sb.append(",user_id:\"" + (userId == null ? "" : userId) + "\"");
        sb.append(",device_id:\"" + (deviceId == null ? "" : deviceId) + "\"");
        sb.append("}");
        enqueue(sb.toString());
    }

    /**
     * 写日志文件
     * 
     * @param context
     */
    public static void writeLogLoop(Context context) {
        // Never returns while running stays true, so it needs its own thread. If openLogFile could
        // not open the file, logStream stays null, each write throws and is caught, and that line
        // is lost.
        openLogFile(context);
        while (running) {
            synchronized (logQueue) {
                debugLog("<<<queue.size()" + logQueue.size());
                String line;
                while ((line = logQueue.poll()) != null) {
                    try {
                        debugLog("写入日志" + line);
                        // writeUTF stores a two-byte length followed by the encoded bytes;
                        // openLogFile and loadLogEntries read records back with readUTF in the
                        // same framing.
                        logStream.writeUTF(line);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                debugLog(">>>>queue.size()" + logQueue.size());
                try {
                    // wait releases the lock so enqueue can add and notify. The drain and the wait
                    // run under one hold of the lock, so a line offered between them cannot be
                    // missed.
                    logQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把日志文件拿出来上传
     * 
     * @param context
     */
    public static List<LogEntry> loadLogEntries(Context context) {

        debugLog("##############readFile");
        // Byte offset in the upload file up to which chunks were accepted by the server; it
        // persists, so a later call resumes after the last chunk that was sent.
        int lastSize = getPrefInt(context, "lastSize", 0);

        logDir = getLogDir(context);
        String line;
        // 对象话的日志内容
        List<LogEntry> logEntrys = new ArrayList<LogEntry>();

        File file = new File(logDir + logFileName);// 日志文件
        File file_upload = new File(logDir + uploadFileName);// 上传用的日志文件

        debugLog("file" + file);
        debugLog("file_upload_" + file_upload);

        debugLog("file_upload.exists()" + file_upload.exists());
        debugLog("lastSize" + lastSize);
        // 当上传文件不存在的时，将日志文件重名为上传文件，重建日志文件
        if (!file_upload.exists()) {
            putPrefInt(context, "lastSize", 0);
            lastSize = 0;
            // The swap runs under the queue lock so the writer cannot use the stream while it is
            // closed and the file renamed; queued lines then go to the new empty live log.
            synchronized (logQueue) {
                if (logStream != null) {
                    try {
                        logStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // renameTo hands the current contents over to the upload name; the delete,
                // createNewFile and a new append stream leave an empty live log.
                file.renameTo(file_upload);
                file.delete();
                try {
                    file.createNewFile();
                    logStream = new DataOutputStream(new FileOutputStream(file, true));
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        int file_uploadSize = (int) file_upload.length();// 上传文件长度
        debugLog("file_uploadSize:" + file_uploadSize);

        if (file_uploadSize == 0) {
            // 上传文件长度为0，删除该文件
            file_upload.delete();
            putPrefInt(context, "lastSize", 0);
            return logEntrys;
        }
        DataInputStream logDataIn = null;
        try {
            // 数据输入流
            logDataIn = new DataInputStream(new FileInputStream(file_upload));
            logDataIn.skip(lastSize);
            // 已读字节
            int hasRead = 0;
            // readUTF never returns null; at end of file it throws EOFException. Unless an upload
            // fails and breaks out, the loop therefore ends in the outer catch, which deletes the
            // upload file.
            while ((line = logDataIn.readUTF()) != null) {
                // 当前读取到的文件长度
                hasRead += line.getBytes().length + 2;
                lastSize += line.getBytes().length + 2;
                debugLog("currentSize:" + hasRead);
                debugLog("lastSize:" + lastSize);
                debugLog("已读长度" + lastSize);
                debugLog("读取内容" + line);
                // 每读取50K的数据上传一次
                if (hasRead < 50 * 1024 && hasRead != file_uploadSize) {
                    try {
                    JSONObject json = new JSONObject(line);
                    LogEntry entry = new LogEntry();
                    entry.setTimestamp(json.getString("timestamp"));
                    entry.setType(json.getString("type"));
                    entry.setContext(json.getString("context"));
                    entry.setUserId(json.getString("user_id"));
                    entry.setDeviceId(json.getString("device_id"));

                    logEntrys.add(entry);
                    } catch (JSONException e) {
                        // 跳过无法解析的日志行
                        e.printStackTrace();
                    }
                } else {
                    // 每满50k上传
                    JSONObject json = new JSONObject();
                    try {
                    json = new JSONObject(line);
                    LogEntry entry = new LogEntry();
                    entry.setTimestamp(json.getString("timestamp"));
                    entry.setType(json.getString("type"));
                    entry.setContext(json.getString("context"));
                    entry.setUserId(json.getString("user_id"));
                    entry.setDeviceId(json.getString("device_id"));
                    logEntrys.add(entry);
                    } catch (JSONException e) {
                        // 跳过无法解析的日志行，已读的日志照常上传
                        e.printStackTrace();
                    }

                    String xml = buildXml(logEntrys);
                    logEntrys = new ArrayList<LogEntry>();
                    // buildXml returns null only for an empty list; hasRead is then not reset, so
                    // the next record also closes a chunk.
                    if (xml == null) {
                        continue;
                    }
                    String appname = CommonUtils.getAppName(context);
                    String version = CommonUtils.getAppVersionName(context);
                    // Fallback user id, read from preferences under the key named by the user_code
                    // string resource.
                    String user_id = PrefsUtils.getStringPref(context, context.getString(R.string.user_code), "");
                    // The user id of the chunk's last record, when present, replaces the fallback.
                    if (json.has("user_id")) {
                        user_id = json.getString("user_id"); // 当前日志中的用户
                                                             // json串有用户，则以当前为主
                    }

                    String param = buildUploadParams(xml, version, appname, user_id);

                    boolean upload = uploadLog("", param);
                    debugLog("请求状态" + upload);
                    // On failure, break leaves the saved offset at the last accepted chunk, so the
                    // next call resends this one.
                    if (upload) {// 保存当前读到的日志Size
                        putPrefInt(context, "lastSize", lastSize);
                    } else {
                        break;
                    }

                    // The whole upload file has been sent; resetting the offset and deleting the
                    // file makes the next call swap in the live log again.
                    if (lastSize >= file_uploadSize) {
                        // 恰好传完了
                        debugLog("删除");
                        putPrefInt(context, "lastSize", 0);
                        file_upload.delete();// 删文件
                    }
                    hasRead = 0;

                }
            }
            logDataIn.close();
        } catch (Exception e) {
            // 发现上传异常
            file_upload.delete();
            e.printStackTrace();
        } finally {
            if (logDataIn != null) {
                try {
                    logDataIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Holds records parsed since the last chunk was built and not uploaded; after a failed
        // upload it is the empty list started for the next chunk.
        return logEntrys;
    }

    /**
     * 构造xml文件
     * 
     * @param logEntrys
     */
    public static String buildXml(List<LogEntry> logEntrys) {

        if (logEntrys == null || logEntrys.size() == 0) {
            return null;
        }

        StringWriter strWriter = new StringWriter();
        String tag = "loglist";
        String ENCODING = "utf-8";
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(strWriter);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Writes an XML declaration with utf-8 and no standalone flag, then an indented
            // loglist root with one log element per entry carrying the five fields as attributes.
            serializer.startDocument(ENCODING, null);
            serializer.startTag("", tag);

            for (int i = 0; i < logEntrys.size(); i++) {
                LogEntry logEntry = logEntrys.get(i);
                serializer.startTag("", "log");

                serializer.attribute("", "timestamp", logEntry.getTimestamp());
                serializer.attribute("", "type", logEntry.getType());
                debugLog("******" + logEntry.getContext());

                serializer.attribute("", "context", logEntry.getContext());
                serializer.attribute("", "user_id", logEntry.getUserId());
                serializer.attribute("", "device_id", logEntry.getDeviceId());
                serializer.endTag("", "log");
            }
            serializer.endTag("", tag);
            serializer.endDocument();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        debugLog(">>>" + strWriter.toString());

        return strWriter.toString();
    }

    /**
     * 上传日志，服务器地址固定，忽略传入的url
     */
    public static boolean uploadLog(String url, String param) {

        String log3_PHP = "https://poscenter.example/logcenter/uplog.php";

        url = log3_PHP;

        try {
            HttpURLConnection urlConn = (HttpURLConnection) (new URL(url).openConnection());
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Charset", "UTF-8");
            // Connecting and reading each give up after 60 seconds, and the resulting exception
            // makes the method return false.
            urlConn.setConnectTimeout(60000);
            urlConn.setReadTimeout(60000);
            PrintWriter out = new PrintWriter(urlConn.getOutputStream());
            debugLog("上传内容:" + param);
            out.print(param);
            out.flush();
            out.close();
            // getResponseCode sends the request and waits for the status line; any status other
            // than 200 is a failure.
            int code = urlConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                debugLog("请求成功");
                InputStream inputStream = urlConn.getInputStream();
                ByteArrayOutputStream baop = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buff, 0, buff.length)) != -1) {
                    baop.write(buff, 0, len);
                }
                byte[] toByteArray = baop.toByteArray();
                String serverReturnStr = new String(toByteArray, "UTF-8");
                debugLog("返回数据:" + serverReturnStr);
                // Only a body of exactly ok, in any letter case, counts as success; loadLogEntries
                // advances its offset only then.
                return "ok".equalsIgnoreCase(serverReturnStr);
            } else {
                debugLog("请求失败");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 调试输出，当前为空实现
     * 
     * @param s
     */
    public static void debugLog(String s) {
    }

    /**
     * 打开或创建日志文件
     * 
     * @param context
     */
    public static void openLogFile(Context context) {
        // Only opens the log when external storage is mounted; otherwise logStream keeps its
        // previous value.
        logDir = getLogDir(context);
        final String TAG = "TestFile";
        File file = null;
        File file_bfk = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                file = new File(logDir);
                File file1 = new File(logDir + logFileName);
                if (!file.exists()) {
                    Log.d(TAG, "Create the path:" + logDir);
                    file.mkdir();
                }
                if (!file1.exists()) {
                    Log.d(TAG, "Create the file:" + logFileName);
                    file1.createNewFile();
                } else if (file1.length() > 5 * 1024 * 1024) {
                    // 备份文件：只保留后半部分日志
                    int backupSize = 0;
                    file_bfk = new File(logDir + backupFileName);
                    DataInputStream backUpFileStream = new DataInputStream(new FileInputStream(file1));
                    DataOutputStream logStream2 = new DataOutputStream(new FileOutputStream(file_bfk, true));
                    String s;
                    try {
                        while ((s = backUpFileStream.readUTF()) != null) {
                            backupSize += s.getBytes().length;
                            // Copies only records after the first 2.5 MB (2621440 bytes) of line
                            // data, not counting prefixes, so from a 6 MB file roughly the last
                            // 3.5 MB is kept.
                            if (backupSize > 5 * 512 * 1024) {
                                logStream2.writeUTF(s);
                            }
                        }
                    } catch (EOFException e) {
                        // 已读到文件末尾
                    }
                    backUpFileStream.close();
                    logStream2.close();
                    file1.delete();
                    // The trimmed copy takes the live log's name, so the stream opened next
                    // appends to it.
                    file_bfk.renameTo(file1);
                }

                logStream = new DataOutputStream(new FileOutputStream(file1, true));
            } catch (Exception e) {
                Log.e(TAG, "Error on writeFilToSD.");
            }
        } else {// 没有SD卡
            Log.d(TAG, "SD card is not avaiable/writeable right now.");
        }
    }

    // 如果MEDIA_MOUNTED，放在外部存储，否则内部存储
    public static String getLogDir(Context context) {
        final String CACHEDIR = "/cache/";
        File cacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Uses the app's cache folder under Android/data on external storage, or the internal
            // cache directory otherwise.
            cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + CACHEDIR);

        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The trailing slash lets callers append a file name directly, as in logDir + logFileName.
        return cacheDir.getAbsolutePath() + "/";
    }

}
