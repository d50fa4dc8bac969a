package cn.com.dalretix.forland.CommonControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Time {
	

/**
 * 时间转为Long
 * @param year 年
 * @param monthOfYear 月
 * @param dayOfMonth 日
 * @return long
 */
	
	public static long GetTimedate(int year,
            int monthOfYear, int dayOfMonth){
		// Parts are joined without zero padding, which the "yyyy-MM-dd" pattern still parses. For
		// example, 2015, 3, 7 gives "2015-3-7". monthOfYear is read as 1 to 12.
		String text=year+"-"+monthOfYear+"-"+dayOfMonth;
		   SimpleDateFormat sdf=new   SimpleDateFormat("yyyy-MM-dd");
		  Date getdate = null;
		try {
			// The parse uses the default time zone, so the result is local midnight of that day in
			// milliseconds.
			getdate = sdf.parse(text);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		 return getdate.getTime();
	}
	
	/**
	 * @param dateTime
	 * long 转String（年-月-日）
	 * @return 转后的时间
	 */
	public static String getFormatedDateTime(long dateTime) {  
	   SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
	   // Formats in the same default zone GetTimedate parses in, so a value from GetTimedate maps
	   // back to the same day.
	   sDateFormat.setTimeZone(TimeZone.getDefault());
	  return sDateFormat.format(new Date(dateTime));
	}  
}
