/*
 * Builds a request id from the current epoch milliseconds followed by a random number from 0 to
 * 999999.
 */
package com.qualatec.gxbk.business.util;

import java.util.Random;

public class RequestIdGen {
    public static String getRequestId(){
        Random rand = new Random();
        int randNo = rand.nextInt(1000000);
        
        return String.valueOf(System.currentTimeMillis())+randNo;
    }
}
