/*
 * Tells whether the device can reach the internet by combining the platform's active-network state
 * with DNS lookups of two hosts. When started as a thread, it repeats the lookups every minute and
 * stores the result in a shared volatile flag. isConnected reads that flag and does its own lookup
 * only while the flag is false, so a true result is reused until a later lookup sets it false.
 */
package com.fenrovex.designs1.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;

import java.net.InetAddress;

public class InternetCheck extends Thread{
    Context context;
    volatile Boolean ServerConnected=false;
    public InternetCheck(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connec =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        Boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected){
            // A false flag retries the lookups on every call; a true one skips them.
            if(ServerConnected==false)
                ServerConnected=isInternetAvailable();
            return ServerConnected;
        }
        else {
            return isConnected;
        }
    }
    public void run(){
        while (true){
           ServerConnected= isInternetAvailable();
            // Waits 60000 ms, one minute, between checks; an interrupt is logged and the loop
            // keeps running.
            try{Thread.sleep(60000);}
            catch (InterruptedException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    public boolean isInternetAvailable() {

        try {
            // A failed lookup throws, so reaching the comparison means the host resolved
            Boolean hasInternet = !InetAddress.getByName("google.com").equals("");
            // Both hosts must resolve; if the first lookup throws, the second is never tried and
            // the method returns false.
            return hasInternet && !InetAddress.getByName("designs.example").equals("");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }

}
