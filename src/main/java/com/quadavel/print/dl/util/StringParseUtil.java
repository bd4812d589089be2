/*
 * Parses strings into numbers or text, with each method falling back to the caller's default when
 * the input is null or not accepted. The integer readers differ in what they accept: readInt also
 * strips a trailing ".0" or ".00", while readInteger, readLong and readExcelPrintCountInt take
 * only plain digit strings. getVersionNum reuses readInt after dropping all dots.
 */
package com.quadavel.print.dl.util;

public class StringParseUtil {
	/*int*/
	
	public static int readInt(String strValue, int defaultValue){
		int result = defaultValue;
		try{
			if(strValue != null) {
				// Lets spreadsheet-style whole numbers parse: "12.0" becomes 12, while "12.5"
				// fails parsing and, like any other exception, leaves the default.
				if(strValue.endsWith(".0") || strValue.endsWith(".00")) {
					strValue = strValue.substring(0, strValue.indexOf("."));
				}
				result = Integer.parseInt(strValue);
			}
		}catch(Exception e){
			
		}
		
		return result;
	}

    //处理印刷张数
    public static int readExcelPrintCountInt(String strValue, int defaultValue) {

        int result = defaultValue;
        // Only unsigned digit strings parse; a digit string beyond int range gives 9999, and
        // Math.max lifts a negative default to 0.
        if (strValue == null || !strValue.matches("^\\d+$")) {
            result = defaultValue;
        } else {
            try {
                result = Integer.parseInt(strValue);

            } catch (Exception e) {
                result = 9999;
            }
        }

        return Math.max(0,result) ;
    }

	/*Integer*/
	
	public static Integer readInteger(String strValue, Integer defaultValue){
		Integer result = defaultValue;
		
		if(strValue != null){
			// Only digits pass, so signs and blanks give the default; a digit string beyond int
			// range makes Integer.valueOf throw NumberFormatException to the caller.
			if(!strValue.matches("^\\d+$")){
				result = defaultValue;
			}else{
				result = Integer.valueOf(strValue);
			}
		}
		
		return result;
	}
	
	/*long*/
	
	public static long readLong(String strValue, int defaultValue) {
		long result = defaultValue;
		
		if(strValue != null) {
			// Same digits-only rule; digits beyond long range throw NumberFormatException to the
			// caller.
			if(!strValue.matches("^\\d+$")){
				result = defaultValue;
			}else{
				result = Long.parseLong(strValue);
			}
		}
		
		return result;
	}
	
	/*float*/
	
	public static float readFloat(String strValue, float defaultValue) {
		float result = defaultValue;
		
		try{
			if(strValue != null) {
				result = Float.parseFloat(strValue);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/*double*/

	public static double readDouble(String strValue, double defaultValue){
		double result = defaultValue;

		try{
			if(strValue != null){
				result = Double.parseDouble(strValue);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}
	
	/*String*/
	
	public static String readString(String strValue, String defaultValue){
		String result = defaultValue;
		
		if(!isBlank(strValue)){
			result = strValue;
		}

		return result;
	}

	public static boolean isBlank(String str) {
		return str == null || str.length() == 0 || str.trim().length() == 0;
	}

	public static int getVersionNum(String versionName) {
		// Removes every dot and reads the rest as an int: "1.2.10" gives 1210, and unparsable text
		// gives 0.
		versionName = versionName.replace(".","" );
		return StringParseUtil.readInt(versionName,0);
	}
}
