/*
 * Fetches text, files and bitmaps over HTTP for the ad code, retrying failed attempts with a
 * one-second pause between them. The static GET and POST helpers loop or recurse on a shrinking
 * attempt count. A socket timeout ends the retries at once and raises the shared
 * Utility.TIMEOUT_TIME, which every later GET connection uses. Encrypted GET responses pass
 * through decrpytSymmetry, which rebuilds the static key, IV and cipher on every call before
 * decrypting hex text. Instance methods need a Handler, which is used only to report failures of
 * queued background tasks.
 */
package com.draviria.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.draviria.ads.events.EventManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {
    private static String                          TAG         = DownloadHelper.class.getName();
    /**
     * Has one worker thread, so tasks given to asyncDownload run one at a time, in the order they
     * were queued.
     */
    private final ExecutorService                  downloadManager = Executors.newFixedThreadPool(1); 
    /**
     * Used only when a queued task throws, to report the failure through Utility.safeExecute.
     */
    private Handler                                handler;
    public DownloadHelper(Handler handler) {
        this.handler = handler;
    }

    /**
     * Plain GET with a count of 3, so the server is tried up to four times (3, 2, 1, 0) before an
     * IOException is thrown.
     */
    public static String readFromUrl(String url) throws IOException
    {
        return readFromUrl(url, 3, false, null);
    }
    
    /**
     * GET whose hex body is decrypted with key; the result is null if decryption fails, because
     * decrpytSymmetry catches its own errors.
     */
    public static String readFromUrl(String url, String key) throws IOException
    {
        return readFromUrl(url, 3, true, key);
    }
    
    private static String readFromUrl(String url, int maxCount) throws IOException {
        return readFromUrl(url, maxCount, false, null);
    }
    
    /**
     * Each failure uses up one unit of maxCount, and the loop runs while it is still zero or more.
     * When the attempts run out it falls through to the IOException below, which is also thrown at
     * once if maxCount starts out negative.
     */
    private static String readFromUrl(String url, int maxCount, boolean isEncrypted, String key) throws IOException {
        while (maxCount >= 0) {
            try {
                if(AdConfig.DEBUG) Log.d(TAG, Thread.currentThread().getName() + "kdd_tax_v2 readFromUrl .........."+ url +" "+maxCount);
                StringBuffer response = new StringBuffer();
                URL secureUrl = new URL(url);

                HttpURLConnection secureConnection = (HttpURLConnection) secureUrl.openConnection();
                // The timeout is read fresh on every attempt, so an increase made after a timeout
                // here or in postHttpRequest applies to the next connection.
                secureConnection.setConnectTimeout(Utility.TIMEOUT_TIME);
                secureConnection.setReadTimeout(Utility.TIMEOUT_TIME);

                // Sends the request before the body is read; for an error status getInputStream
                // throws, and that failure counts as one used attempt.
                secureConnection.getResponseCode();
                InputStream in = new DoneHandlerInputStream(secureConnection.getInputStream());
                BufferedReader inStream = new BufferedReader(new InputStreamReader(in));

                String inputLine;
                // readLine drops the line breaks, so a body sent over several lines is joined into
                // one string with nothing between the lines.
                while ((inputLine = inStream.readLine()) != null) {
                    response.append(inputLine);
                }
                inStream.close();
                String responseData = response.toString().trim();
                if ( AdConfig.DEBUG) System.out.println("Response from server......" + responseData);
                if(isEncrypted)
                {
                    responseData = DownloadHelper.decrpytSymmetry(responseData, key);
                }
                return responseData;

            } catch (Exception ioex) {
                // A timeout sets the count to 0. The sleep is then skipped, the decrement below
                // makes the count -1, and the loop ends with the IOException. A timeout therefore
                // never retries, but each one adds 30000 ms to the shared timeout.
                if (ioex instanceof SocketTimeoutException) {
                    Utility.TIMEOUT_TIME = Utility.TIMEOUT_TIME + 30000;
                    maxCount = 0;
                }
                if (ioex instanceof UnknownHostException || ioex instanceof SocketException) {

                }
                if (ioex instanceof SocketTimeoutException) {

                }
                // A pause is made only when another attempt will follow; on the last failure the
                // stack trace is printed instead.
                if (maxCount > 0) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    ioex.printStackTrace();
                    if (AdConfig.DEBUG) {
                        Log.d(TAG, "ConnectionError:  in retryReadFromURL for URL : " + url);
                    }
                }
                maxCount--;
            }
        }
        throw new IOException("ReadFromURL called with NEGATIVE max count");

    }

    /**
     * POST with a count of 3, giving up to four attempts, each made through a recursive call.
     */
    public static String postHttpRequest(String url, JSONObject headerMap, String postContent) throws IOException {
        return postHttpRequest(url, headerMap, postContent, 3);        
    }

    private static String postHttpRequest(String url, JSONObject headerMap,
            String postContent, int maxCount) throws IOException {

        // Stops the recursion: once a failed attempt has taken the count below zero, the next call
        // throws.
        if (maxCount < 0) {
            throw new IOException("PostHttpRequest called with NEGATIVE max count");
        }
        String responseStr = null;
        try {
            if(AdConfig.DEBUG) Log.d(TAG, Thread.currentThread().getName() + " postThroughUrl " + url + " " + maxCount);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPostRequest = new HttpPost(url);
            
            // Every key in headerMap is set as a request header. A value that is not a string
            // makes getString throw a JSONException, which counts as a failed attempt.
            if(headerMap != null) {
                Iterator<String> iter = headerMap.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.toLowerCase().contains("content")
                            && !headerMap.getString(key).toLowerCase().contains("json")
                            && headerMap.getString(key).toLowerCase().contains("urlencoded")) {
                    }
                    httpPostRequest.setHeader(key, headerMap.getString(key));
                }
            }
            StringEntity se = new StringEntity(postContent);
            httpPostRequest.setEntity(se);

            long startTime = System.currentTimeMillis();
            
            // The status code is not checked, so any response that has a body is returned as its
            // text.
            HttpResponse response = httpclient.execute(httpPostRequest);
            Log.i(TAG, "HTTPResponse received in [" + (System.currentTimeMillis() - startTime) + "ms]");

            HttpEntity entity = response.getEntity();

            // With no entity, null is returned without a retry.
            if (entity != null) {

                InputStream instream = entity.getContent();
                responseStr = convertStreamToString(instream);
                instream.close();
                Log.i(TAG, "Response received form Server:\n" + responseStr + "\n");

            } else {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "Bad Response Code, in postThroughURL for URL : " + url);
                }
            }

        } catch (Exception ioex) {
            // As in readFromUrl, a timeout sets the count to 0 so that the recursive call below
            // receives -1 and throws. The raised Utility.TIMEOUT_TIME affects only later GETs,
            // since this client never reads it.
            if (ioex instanceof SocketTimeoutException) {
                Utility.TIMEOUT_TIME = Utility.TIMEOUT_TIME + 30000;
                maxCount = 0;
            }
            if (ioex instanceof UnknownHostException || ioex instanceof SocketException) {

            }
            if (ioex instanceof SocketTimeoutException) {

            }
            if(ioex instanceof JSONException) {
                if(AdConfig.DEBUG) Log.d(TAG, "JSONException: Unable to convert the JSON content object to string : " + url);
            }
            if (maxCount > 0) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                ioex.printStackTrace();
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "ConnectionError:  in retrypostThroughURL for URL : " + url);
                }
            }
            maxCount--;
            responseStr = null;
            // Retries by recursion with the decremented count; the outcome of that call, a value
            // or an exception, becomes this call's outcome.
            return postHttpRequest(url, headerMap, postContent, maxCount);
        }

        return responseStr;
    }

    /**
     * A read error partway through is printed, not thrown, so the caller gets whatever text was
     * read before it.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, ends in "\n", so "a\nb" comes back as
                // "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns false on success and throws on any failure, so a caller never gets true back. Any
     * earlier file at localFileName is deleted first, even if the download then fails.
     */
    public boolean downloadFromUrl(String address, String localFileName, int timeout) throws Exception {
        if(AdConfig.DEBUG) Log.d("LocalAdInventory", "Downloading " + address);
        OutputStream out = null;
        URLConnection conn = null;
        InputStream in = null;
        boolean status = false;
        try {
            URL url = new URL(address);
            File outPath = new File(localFileName);
            outPath.delete(); // remove any existing one ...
            // Creates the missing parent folders so that FileOutputStream can open the file; a
            // path with no parent would throw here and be caught below.
            outPath.getParentFile().mkdirs();
            try {
                out = new BufferedOutputStream(new FileOutputStream(outPath ));
            } catch (FileNotFoundException e) {
                if(AdConfig.DEBUG) Log.e("LocalAdInventory", "Downloading failed for " + address);
                // Marks the failure but does not return; out stays null, so the first write throws
                // into the outer catch, which marks it again.
                status = true;
            }
            conn = url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
            }
        } catch (Exception exception) {
            status = true;
            exception.printStackTrace();
        } finally {
            // Both streams are closed even after a failure, and a failed close also counts as a
            // failed download.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                status = true;
                if (AdConfig.DEBUG) {
                    Log.e(TAG, "IOError :" + ioe);
                }
            }
        }

        if (status) {
            // an error occurred during the download
            throw new Exception("Unable to download file");
        }
        return status;
    }
    
    /**
     * Once the wrapped stream has returned -1 to an array read, it is never read again and -1 is
     * returned on every later array read. The single-byte read() is not covered by this guard.
     */
    public static final class DoneHandlerInputStream extends FilterInputStream {

        private boolean done;

        public DoneHandlerInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            if (!done) {
                int result = super.read(buffer, byteOffset, byteCount);
                if (result != -1) {
                    return result;
                }
            }
            done = true;
            return -1;
        }
    }
    
    /*
     * An InputStream that skips the exact number of bytes provided, unless it
     * reaches EOF.
     */
    public class FlushedInputStream extends FilterInputStream {
        protected FlushedInputStream(InputStream inputStream) {
          super(inputStream);
        }

        /**
         * Keeps skipping until n bytes are skipped or the end of the stream. When the wrapped skip
         * makes no progress, one byte is read to tell a stall from EOF; with n = 10 and skips of
         * 4, 0 and 6, the result is 4 + 1 (the byte read) + 5 = 10.
         */
        @Override
        public long skip(long n) throws IOException {
          long totalBytesSkipped = 0L;
          while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                  int onebyte = read();
                  if (onebyte < 0) {
                     break;  // we reached EOF
                  } else {
                     bytesSkipped = 1; // we read one byte
                  }
           }
            totalBytesSkipped += bytesSkipped;
          }
          return totalBytesSkipped;
        }
    }

    /**
     * Makes up to maxCount + 1 attempts and returns the first non-null bitmap. After the last
     * attempt it returns null, since a failed decode leaves bm null.
     */
    public Bitmap getBitmapFromUrl(String url, String key, int maxCount) {
        boolean successfullyFetchedBitmap = false;
        Bitmap bm = null;
        HttpURLConnection con = null; 
        while (maxCount >= 0) {
            try {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, Thread.currentThread().getName() + " getBitmapFromUrl " + url + ", count = " + maxCount);
                }
                
                URL imageUrl = new URL(url);           
                con = (HttpURLConnection) imageUrl.openConnection();
                con.setUseCaches(true);
                InputStream is = con.getInputStream();
                    bm = BitmapFactory.decodeStream(new FlushedInputStream(is));
                    
                

              //And save this bitmap in external memory also...
                if(bm != null) {
                    if(AdConfig.DEBUG)
                        Log.d(TAG, "Bitmap Fetched Successfully for URL: " +url);
                    // A null result from decodeStream throws nothing, yet is still treated as a
                    // failure and retried.
                    successfullyFetchedBitmap = true;
                } else {
                    if(AdConfig.DEBUG)
                        Log.d(TAG, "Bitmap Fetched is null for URL: " +url);
                }
                // The bitmap is cached only when a non-empty key is given; key is also the name of
                // the cached file.
                if (key != null && !key.isEmpty() && bm != null) {
                    if(AdConfig.DEBUG)
                        Log.d(TAG, "Storing the bitmap in external memory with file name: " +key);
                    Utility.cacheBitmap(bm, key);
                }

            } catch (MalformedURLException e) {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "Url for retreiveing Bitmap is not correct "+url);
                    e.printStackTrace();
                }
                // A bad URL cannot succeed on retry, so the count is set to 0, which makes this
                // the last attempt.
                EventManager.logExceptionEvent(e, false, 0);
                // Don't try again
                maxCount = 0; 
                

            } catch (Exception e) {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "Error while retrieving Bitmap from "+url);
                    e.printStackTrace();
                }
                EventManager.logExceptionEvent(e, false, 0);
            } catch (OutOfMemoryError e) { // Since OutOfMemoryError is not extend from Exception, we need to catch it here.           
                if(AdConfig.DEBUG) {
                    Log.d(TAG, "OutofmemoryError while retrieving Bitmap from "+url);
                    e.printStackTrace();
                }
                EventManager.logExceptionEvent(e, false, 0);
            } finally {
                // disconnect
                if (con != null) {
                    con.disconnect();
                }
                // Returning inside finally ends the loop on the first success. Every other path,
                // an exception or a null bitmap, falls through to the retry handling.
                if (successfullyFetchedBitmap) {
                    return bm;
                }                               
                
                if (maxCount > 0) {
                    try { // if fetch fails
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (AdConfig.DEBUG) {
                        Log.d(TAG, "BitmapDownloadFailed:  in getBitmapFromUrl for URL : " + url);
                    }
                }
                maxCount--;
            }
        }

        return bm;
    }
    
    /**
     * The task runs later on the single worker thread, and this call returns at once. Only an
     * exception thrown by request() leads to the "onFailure" call through Utility.safeExecute.
     */
    public synchronized void asyncDownload(final IAsyncDownload asyncDownloadTask) {
        Runnable downloadThread = new Runnable() {
            @Override
            public void run() {
                try {
                    asyncDownloadTask.request();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utility.safeExecute("onFailure", asyncDownloadTask, handler, false);
                }

            }
        };
        downloadManager.execute(downloadThread);
    }

    /**
     * Sends a GET on a new thread and ignores the response. A null network name or game tag sends
     * nothing.
     */
    public static void updateEligibilityStatus(final String networkName, final String gameTag) {
        if(networkName != null && gameTag != null) {
            Thread threadToTrack = new Thread(new Runnable() {

                @Override
                public void run() {
                    // "uid=" is appended straight onto the configured URL, so the call relies on
                    // that URL ending where a query parameter can begin.
                    String urlRequest = new StringBuilder(String.valueOf(AdConfig.getEligibilityUpdateUrl())).append("uid=").append(gameTag)
                            .append("&nid=").append(networkName).toString();
                    try {
                        // A count of 1 allows two attempts; the final IOException is printed only
                        // in debug builds.
                        readFromUrl(urlRequest, 1);
                    } catch (IOException e) {
                        if(AdConfig.DEBUG) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            threadToTrack.start(); 
        }
    }
    /**
     * Same as the two-argument form, but the eligibility value is added as a third query
     * parameter.
     */
    public static void updateEligibilityStatus(final String networkName, final String gameTag, final int eligibilityStatus) {
       if(networkName != null && gameTag != null) {
           Thread threadToTrack = new Thread(new Runnable() {

           @Override
           public void run() {
               String urlRequest = new StringBuilder(String.valueOf(AdConfig.getEligibilityUpdateUrl())).append("uid=").append(gameTag)
                                       .append("&nid=").append(networkName). append("&eligibility=").append(eligibilityStatus).toString();
               try {
                   readFromUrl(urlRequest, 1);
               } catch (IOException e) {
                   if(AdConfig.DEBUG) {
                       e.printStackTrace();
                   }
               }
 
           }
       });
       threadToTrack.start(); 
       }
   }
    
    /**
     * Returns null instead of throwing when the message is null or empty, when the key is
     * rejected, or when the text is not valid hex for the cipher.
     */
    public static String decrpytSymmetry(String message, String key)
    {
        String plainSTr = null;
        try {
            if (message == null || message.length() == 0) {
                throw new Exception("Empty string");
            }

            // Rebuilds the static key, IV and cipher on every call, so they always match the key
            // given here.
            doKey(key);

            cipher.init(Cipher.DECRYPT_MODE,keyspec,ivspec);

            // The response is hex text: every two characters make one ciphertext byte.
            byte[] dec = hexToBytes(message);
            byte[] utf8 = cipher.doFinal(dec);

            // CFB8 with no padding gives exactly one plaintext byte per ciphertext byte, and those
            // bytes are read as UTF-8.
            plainSTr = new String(utf8,"UTF-8");
        

        if ( AdConfig.DEBUG ) System.out.println("Decrypted data......"+plainSTr);
        
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plainSTr;
    }

    /**
     * Shared by all callers and overwritten by each doKey call.
     */
    private static IvParameterSpec ivspec;
    private static SecretKeySpec keyspec;
    private static Cipher cipher;

    /**
     * If getInstance fails, the error is only printed and cipher keeps its earlier value, or null,
     * which makes the later init call fail.
     */
    public static void doKey(String keyString){
        // The IV is built from the same string literal on every call, using the platform's default
        // charset.
        ivspec = new IvParameterSpec("1234567890abcdef".getBytes());     

        // Keys shorter than 16 characters are padded with spaces, so "abc" becomes "abc" and 13
        // spaces, which gives a 16-byte AES key for ASCII text. Longer keys are not cut, so their
        // length must already be one that AES accepts, or init throws.
        String key = padRight(keyString,16);
        keyspec = new SecretKeySpec(key.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } 
    }

    /**
     * Left-justifies s in a field n characters wide. A string already n or more characters long is
     * returned unchanged, and null becomes "null" padded with spaces.
     */
    public static String padRight(String s, int n) {
     return String.format("%1$-" + n + "s", s);  
    }

    /**
     * Turns each pair of hex digits into one byte; "0aff" gives {10, -1}, since 0xff cast to byte
     * is -1. A null string, or one shorter than two characters, gives null.
     */
    public static byte[] hexToBytes(String str) {
        byte[] buffer = null;
        if (str!=null && str.length()>=2) {
            // With an odd length, the last digit is dropped.
            int size = str.length()/2;
            buffer  = new byte[size];
        for (int i=0;i<size;++i) {
            // A pair that is not hex makes parseInt throw a NumberFormatException to the caller.
            buffer[i] = (byte)Integer.parseInt(str.substring(i*2,i*2+2), 16);
        }
        }
        return buffer;
    }
}
