/*
 * True only for 11 digits: 1, then one of 3 or 5 to 9, then nine more; null or empty gives false.
 */
package com.xm.gorilla.util;

import org.apache.commons.lang3.StringUtils;

public class PhoneValidator {

	public static Boolean isValid(String phoneNumber)
    {  
        if (StringUtils.isNotEmpty(phoneNumber))
        {  
            return phoneNumber.matches("^[1][356789]\\d{9}"); 
        }  
        return false;  
    }  
}
