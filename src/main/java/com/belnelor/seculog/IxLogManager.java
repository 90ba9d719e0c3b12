/*
 * Turns device values read through DeviceInfoCollector into one log record, either as a string of
 * NAME=value pairs each followed by "&&" or as a map keyed by the same names. Fields are chosen by
 * IxLogCommnad ordinal: all of them in declaration order, or those named by an index list or a
 * delimited string of indices. Every variant ends with a footer of LOG_STAMP, ELAPSED_TIME,
 * SDK_VERSION, PACKAGE_NAME, APP_VERSION and HASH, where the elapsed time covers only the field
 * loop. The padded map variant right-pads each value with spaces to a fixed width per field.
 */
package com.belnelor.seculog;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class IxLogManager {

    /** Constructor **/
    public IxLogManager(Context context) {
        this.context = context;
        // The collector obtained here supplies every field value as well as the footer's app
        // version and hash; the two setters below only forward options to it.
        this.logHelper = DeviceInfoCollector.getInstance(context);
    }
    public void setSearchApp(String packages) {
        if(this.logHelper == null) return;
        this.logHelper.setSearchPackage(packages);
    }

    public void enableNatIp(boolean flag) {
        if(this.logHelper == null) return;

        this.logHelper.setNatLookupEnabled(flag);
    }

    private Context context;
    private DeviceInfoCollector logHelper;
    /**
     * Ends each field in the string forms; the footer's last field, HASH, gets none, so a record
     * never ends with the separator.
     */
    private final String separator = "&&";
    private final int paddingWidth = 20;

    private synchronized String currentTimestamp() {
        // A new formatter per call with Locale.US keeps digits ASCII whatever the device locale;
        // the pattern always yields 19 characters, matching the first footer width in
        // getEveryLogWithPadding.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);

        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }
    private String appendFooter( StringBuilder stringBuilder, long elapsedTime ){

        String tempString;
        // One timestamp feeds both LOG_STAMP and the HASH input, so the two footer fields always
        // refer to the same instant.
        String currentTS = currentTimestamp();

        // 로그 생성시간
        tempString = "LOG_STAMP=" + currentTS;
        stringBuilder.append(tempString);
        stringBuilder.append(separator);

        // 로그 생성에 걸린 시간
        tempString = "ELAPSED_TIME=" + String.valueOf(elapsedTime);
        stringBuilder.append(tempString);
        stringBuilder.append(separator);

        // sdk 버전 정보
        tempString = "SDK_VERSION=1.0.1701";
        stringBuilder.append(tempString);
        stringBuilder.append(separator);

        // 패키지명
        tempString = "PACKAGE_NAME=" + context.getPackageName();
        stringBuilder.append(tempString);
        stringBuilder.append(separator);

        // 멤버사 APP 버전
        tempString = "APP_VERSION=" + logHelper.getAppVersion();
        stringBuilder.append(tempString);
        stringBuilder.append(separator);

        // 생성시간 기반 HASH
        tempString = "HASH=" + logHelper.getDeviceHash( currentTS );
        stringBuilder.append(tempString);

        return stringBuilder.toString();
    }
    private HashMap<String, String> putFooter( HashMap<String, String> logMap, long elapsedTime ){

        String currentTS = currentTimestamp();

        // 로그 생성시간
        logMap.put("LOG_STAMP", currentTS);
        // 로그 생성에 걸린 시간
        logMap.put("ELAPSED_TIME", String.valueOf(elapsedTime) );
        // sdk 버전 정보
        logMap.put("SDK_VERSION", "1.0.1701");
        // 패키지명
        logMap.put( "PACKAGE_NAME", context.getPackageName() );
        // 멤버사 APP 버전
        logMap.put( "APP_VERSION", logHelper.getAppVersion() );
        // 생성시간 기반 HASH
        logMap.put("HASH", logHelper.getDeviceHash( currentTS ));

        return logMap;
    }
    private void appendLog( StringBuilder stringBuilder , int idx ){
        // idx is an ordinal, so 6 appends "MODEL=<value>&&".
        stringBuilder.append( IxLogCommnad.values()[idx].name() );
        stringBuilder.append("=");
        stringBuilder.append( logHelper.getCommandValue( IxLogCommnad.values()[idx] ) );
        stringBuilder.append( separator );
    }

    public final String buildAllLogs() {

        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        // Only the field loop is timed; footer work happens after the elapsed time has been
        // computed.
        StringBuilder stringBuilder = new StringBuilder();

        // 1-1. logs
        for( int i=0; i<IxLogCommnad.values().length; i++ ){
            // Emits all 34 fields in declaration order, from OS_MOBILE to OVERALL_PRODUCT.
            appendLog( stringBuilder, i );
        }

        // 로그 생성 종료
        return appendFooter( stringBuilder, System.currentTimeMillis() - performance );

    }

    public final String buildLogsFromList(ArrayList<Integer> indexList) {

        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();

        for ( int i=0; i<indexList.size(); i++) {
            int idx = indexList.get(i);
            // Indices at or past the constant count are skipped silently, and duplicates are
            // written twice in list order: [6, 99, 6] gives MODEL twice and nothing for 99, while
            // an empty list gives only the footer.
            if( idx < IxLogCommnad.values().length ){
                appendLog( stringBuilder, idx );
            }
        }

        // 로그 생성 종료
        return appendFooter( stringBuilder, System.currentTimeMillis() - performance );
    }

    public final String buildLogsFromTokens( String source, String delemeter ){
        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();

        // StringTokenizer treats each character of delemeter as a separator and skips empty
        // tokens, so "0,,6" with "," yields 0 and 6.
        StringTokenizer stringTokenizer = new StringTokenizer(source, delemeter);
        while (stringTokenizer.hasMoreElements()) {
            // Integer.parseInt throws NumberFormatException on any token that is not a plain
            // integer, including " 6" from "0, 6".
            int idx = Integer.parseInt(stringTokenizer.nextToken());
            if( idx < IxLogCommnad.values().length ){
                appendLog( stringBuilder, idx );
            }
        }

        // 로그 생성 종료
        return appendFooter( stringBuilder, System.currentTimeMillis() - performance );
    }

    public String getEveryLogByString(){

        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();

        for( int i=0; i<IxLogCommnad.values().length; i++ ){
            String value = "";

            // Only the two operator-name fields get this: a value equal to "NULL" in any case
            // becomes 20 spaces; the other fields are written as returned.
            if(  IxLogCommnad.NET_OP_CODE_NAME.ordinal() == i ||
                    IxLogCommnad.SIM_OP_CODE_NAME.ordinal() == i ){

                if( "NULL".equalsIgnoreCase(logHelper.getCommandValue( IxLogCommnad.values()[i] )) )
                    value = spaces();
                else value = logHelper.getCommandValue( IxLogCommnad.values()[i] );

            }else
                value = logHelper.getCommandValue( IxLogCommnad.values()[i] );

            stringBuilder.append( IxLogCommnad.values()[i].name() );
            stringBuilder.append("=");
            stringBuilder.append(value);
            stringBuilder.append( separator );
        }

        // 로그 생성 종료
        return appendFooter( stringBuilder, System.currentTimeMillis() - performance );
    }

    public String getLogsByString( ArrayList<Integer> indexList ){

        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();

        for ( int i=0; i<indexList.size(); i++) {
            int idx = indexList.get(i);
            // Same filtering as buildLogsFromList: out-of-range indices are dropped and duplicates
            // kept.
            if( idx < IxLogCommnad.values().length ){
                appendLog( stringBuilder, idx );
            }
        }

        // 로그 생성 종료
        return appendFooter( stringBuilder, System.currentTimeMillis() - performance );
    }

    public HashMap<String, String> getEveryLogByMap(){

        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        // A HashMap keeps no field order; keys are the enum names, since IxLogCommnad does not
        // override toString.
        HashMap<String, String> logMap = new HashMap<>();

        for( int i = 0; i < IxLogCommnad.values().length; i++ ){
            logMap.put(IxLogCommnad.values()[i].toString(), logHelper.getCommandValue( IxLogCommnad.values()[i] ) );
        }

        // 로그 생성 종료
        return putFooter( logMap, System.currentTimeMillis() - performance );
    }

    public LinkedHashMap<String, String> getEveryLogWithPadding(){
        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        // LinkedHashMap keeps the fields, then the footer, in insertion order.
        LinkedHashMap<String, String> logMap = new LinkedHashMap<>();
        for( int i = 0; i < IxLogCommnad.values().length; i++ ){

            String key = IxLogCommnad.values()[i].toString();
            String orgValue = logHelper.getCommandValue( IxLogCommnad.values()[i] );
            String ret = orgValue;

            int maxLength = IxLogCommnad.values()[i].getMaxLength();
            int diff = maxLength - orgValue.length();

            // Empty or "NULL" (any case) values become all spaces, e.g. IS_ROOTING with width 1
            // becomes a single space.
            if (TextUtils.isEmpty(orgValue) || "NULL".equalsIgnoreCase(orgValue)) {
                ret = "";
                diff = maxLength;
            }
            // Shorter values are padded, e.g. a 7-character MODEL gets 13 spaces to reach 20;
            // longer values stay as they are and are never cut.
            if (diff > 0) ret = padRight(ret, maxLength);

            logMap.put(key, ret );

        }

        // Widths for LOG_STAMP, ELAPSED_TIME, SDK_VERSION, PACKAGE_NAME, APP_VERSION and HASH, in
        // that order.
        int[] footerLengthList = { 19, 19, 9, 20, 6, 64 };
        // The returned map is logMap itself, so the result can be ignored.
        putFooter( logMap, System.currentTimeMillis() - performance, footerLengthList );

        // 로그 생성 종료
        return logMap;
    }
    /**
     * footerLengthList needs at least six entries, read by position; padRight only widens, so a
     * longer package name keeps its full length.
     */
    private HashMap<String, String> putFooter( HashMap<String, String> logMap, long elapsedTime, int[] footerLengthList ){

        String currentTS = currentTimestamp();

        // 로그 생성시간
        logMap.put("LOG_STAMP", padRight( currentTS, footerLengthList[0] ) );
        // 로그 생성에 걸린 시간
        logMap.put("ELAPSED_TIME", padRight( String.valueOf(elapsedTime), footerLengthList[1] ) );
        // sdk 버전 정보
        logMap.put("SDK_VERSION", padRight( "1.0.1701", footerLengthList[2] ) );
        // 패키지명
        logMap.put( "PACKAGE_NAME", padRight( context.getPackageName(), footerLengthList[3] ) );
        // 멤버사 APP 버전
        logMap.put( "APP_VERSION", padRight( logHelper.getAppVersion(), footerLengthList[4] )  );
        // 생성시간 기반 HASH
        logMap.put("HASH", padRight(logHelper.getDeviceHash( currentTS ), footerLengthList[5]) );

        return logMap;
    }

    public HashMap<String, String> getLogsByMap( ArrayList<Integer> indexList ){
        // 로그 생성 시작
        long performance = System.currentTimeMillis();
        HashMap<String, String> logMap = new HashMap<String, String>();
        for ( int i = 0; i < indexList.size(); i++) {
            int idx = indexList.get(i);
            if( idx < IxLogCommnad.values().length ){
                logMap.put(IxLogCommnad.values()[ idx ].toString(), logHelper.getCommandValue( IxLogCommnad.values()[idx] ) );
            }
        }

        // 로그 생성 종료
        return putFooter( logMap, System.currentTimeMillis() - performance );
    }


    /** string stuff **/
    private static String padRight(String s, int n) {
        // For n=20 the format is "%1$-20s", which left-justifies s and fills with spaces up to 20
        // characters; a null s prints as "null".
        return String.format("%1$-" + n + "s", s);
    }

    private String spaces() {
        String ret = "";
        for (int i = 0; i < paddingWidth; i++)
            ret += " ";
        return ret;
    }
}
