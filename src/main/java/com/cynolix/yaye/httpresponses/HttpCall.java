/*
 * Runs one HTTP request on whatever thread executes it and hands the result to callbacks instead
 * of returning it. run picks GET or one of three POST bodies (JSON, raw bytes, multipart) from the
 * method and the jsonData and binaryData flags. Each execute method builds a fresh
 * DefaultHttpClient and returns the raw HttpResponse, and response turns its body into a String
 * for the response listener. An exception thrown along the way, including one thrown by the
 * response listener itself, ends up as a message passed to the exception listener. Optional Basic
 * authentication uses userId and accesspassword through the preemptiveAuth interceptor.
 */
package com.cynolix.yaye.httpresponses;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpCall implements Runnable{
	URLConnection conn;
	HttpURLConnection httpconn;
	int resposecode = 0;
    /**
     * Target URL; it builds every request and on GET is also sent as a "url" header and parameter.
     */
    private String path=null;
    private String tag=this.getClass().getSimpleName();
    private HttpMethod method = null;
    private String TAG = this.getClass().getSimpleName();
    private String jsonValuePair = null;
    /**
     * When true, the GET, JSON and binary paths register credentials and the preemptive
     * interceptor before sending; the multipart path ignores it.
     */
    boolean requiredAuthorization = false;
    String accessToken = "";
	String accesspassword="";
    int userId=0;
    byte[] binaryPost;
	/**
	 * jsonData and binaryData choose the POST body in run, with jsonData winning when both are
	 * true; multipartData only decides whether the multipart entity is attached.
	 */
	boolean binaryData =false;
	boolean multipartData = false;
	boolean jsonData = false;

    /**
     * Sends Basic credentials on the first request instead of waiting for a 401 challenge: when no
     * scheme is chosen yet, it looks up credentials for the target host and port and, if any
     * match, installs BasicScheme with them.
     */
    HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
        public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            CredentialsProvider credsProvider = (CredentialsProvider) context
                    .getAttribute(ClientContext.CREDS_PROVIDER);
            HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
            // An already chosen scheme is left alone, so credentials set after a challenge are not
            // replaced.
            if (authState.getAuthScheme() == null) {
                AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
                Credentials creds = credsProvider.getCredentials(authScope);
                // With no stored credentials for this host and port, the request goes out
                // unauthenticated.
                if (creds != null) {
                    authState.setAuthScheme(new BasicScheme());
                    authState.setCredentials(creds);
                }
            }
        }
    };

    /**
     * Decides after an IOException whether the request is sent again. A count of 5 or more stops
     * retrying; below that, a dropped connection, socket timeout or failed host lookup is retried
     * for any request.
     */
    HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler(){

        @Override
        public boolean retryRequest(IOException exception, int retryCount, HttpContext context) {

            Log.d("Retry",exception.toString());

            if (retryCount >= 5){
                // Do not retry if over max retry count
                return false;
            } else if (exception instanceof NoHttpResponseException){
                // Retry if the server dropped connection on us
                return true;
            } else if (exception instanceof SocketTimeoutException){
                // Retry if the server timed out on us
                return true;
            } else if (exception instanceof UnknownHostException){
                // Retry if the address lookup failed
                return true;
            }
            // Reached for other IO errors below the limit: a GET, which carries no entity, is
            // retried, while a POST is not, since resending its body could repeat its effect.
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            if (!(request instanceof HttpEntityEnclosingRequest)){
                return true;
            }
            return false;
        }

    };

    private HttpResponseListener resListener;
    private HttpExceptionListener excepListener;
    private MultipartEntity mutliPartValues;

    /**
     * Only stores settings; no network work happens until run is invoked. Authorization, JSON and
     * binary options keep their field defaults here: off, empty password, userId 0.
     */
    public HttpCall(String path,HttpMethod method,MultipartEntity multipartEntity,HttpResponseListener resListener,HttpExceptionListener excepListener,boolean multipart) {
        this.method=method;
        this.path=path;

        this.resListener   = resListener;

        this.excepListener = excepListener;

        this.mutliPartValues = multipartEntity;

        this.multipartData = multipart;

    }

    @Override
    public void run(){

        // The specific catches must come before the IOException one because
        // ConnectTimeoutException and UnknownHostException are IOException subtypes; every branch
        // reports the same way, passing getMessage, which may be null, to the exception listener.
        try {

                // Any method other than GET takes the POST branch.
                if (method == HttpMethod.GET) {

                    Log.i(TAG, "Method Type=GET");

                    response(executeHttpGet());

                } else {

                    Log.i(TAG, "Method Type=POST");
                    // With neither flag set, the multipart path runs even when multipartData is
                    // false, which sends a POST without a body.
                    if (jsonData){
                        response(executeHttpPostJson());
                    }else if (binaryData){
                        response(executeHttpPostBinary(binaryPost));
                    }else {
                        response(executeHttpPostMutlipart());
                    }


                }

        } catch (ConnectTimeoutException ex) {

            ex.printStackTrace();
            exception(ex.getMessage());

        }catch (UnknownHostException e){

        	e.printStackTrace();

        	exception(e.getMessage());

        } catch (IOException e) {

            e.printStackTrace();

            exception(e.getMessage());

        } catch (Exception e) {

            // Also catches failures from reading the body and from the response listener, so those
            // reach the exception listener too.
            e.printStackTrace();

            exception(e.getMessage());
        }

            // Logged after both success and failure, since every exception is caught above.
            Log.i(tag,"Http Call Finish");

    }
    
    /**
     * When no response listener is set, the body is never read.
     */
    public void response(HttpResponse httpResponse) throws Exception{

        if (resListener != null) {
        	
            resListener.handleResponse(httpResponseToString(httpResponse));
        }
        
    }

    /**
     * Reads the entity as text in the platform default charset and joins lines without separators,
     * so a body "a\nb" comes back as "ab". A response without an entity fails with
     * NullPointerException, which run reports through the exception listener.
     */
    public String httpResponseToString(HttpResponse httpResponse) throws Exception{

        BufferedReader in = null;

        try {

            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");

            String line = "";

            while ((line = in.readLine()) != null) {

                sb.append(line);
            }

            in.close();

            String page = sb.toString();

            Log.i(tag,"Page="+page);

            return page;

        } finally {

            // Closes the reader if reading failed early; after the normal path a second close on
            // BufferedReader has no effect.
            if (in != null) {
                
                try {

                    in.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without a listener the failure is dropped here, after run has already printed its stack
     * trace.
     */
    public void exception(String exception){

        if(excepListener != null){

            excepListener.handleException(exception);
            
        }
    }
    
    /**
     * Builds a new client for every call, so no connection or credentials carry over between
     * calls.
     */
    public HttpResponse executeHttpGet() throws Exception {

        DefaultHttpClient client = new DefaultHttpClient();

        HttpGet request = new HttpGet(path);

        Log.i(tag,"URL Path="+path);

        if (requiredAuthorization){

            // Index 0 puts the interceptor ahead of the client's default ones, so the scheme is
            // set before the Authorization header is generated.
            client.addRequestInterceptor(preemptiveAuth, 0);

           // The username is userId as decimal text, e.g. 42 becomes "42"; the credentials are
           // scoped to one fixed host and port 80, so requests to other targets get no
           // Authorization header.
           client.getCredentialsProvider().setCredentials(new AuthScope("api.host.example",
                            80),
                    new UsernamePasswordCredentials(String.valueOf(userId),
                            accesspassword));

            Log.i(TAG, "AccessToken Base Encoded set");

        }

        // Both the header and the parameter carry the full URL string.
        request.setHeader("url",path);

        HttpParams params = request.getParams();

        params.setParameter("url",path);

        // params is the request's own object, so setting it back keeps the same values.
        request.setParams(params);

        HttpResponse response = client.execute(request);

        return response;
    }
    
    /**
     * Posts mutliPartValues only when multipartData is true; otherwise the POST has no body. No
     * authentication is added on this path.
     */
    public HttpResponse executeHttpPostMutlipart() throws Exception {

        DefaultHttpClient client = new DefaultHttpClient();

        HttpPost request = new HttpPost(path);

        HttpParams params = new BasicHttpParams();

        Log.i(TAG,"Path Created="+path);
        Log.i(tag,"jSon Value="+mutliPartValues);

        if(multipartData){

        	request.setEntity(mutliPartValues);
        	
        }
        
        HttpConnectionParams.setConnectionTimeout(params, 8000);

        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        httpClient.setHttpRequestRetryHandler(myRetryHandler);

        HttpResponse response = client.execute(request);

        return response;
    }


    /**
     * Sends jsonValuePair as a UTF-8 body, optionally with Basic credentials.
     */
    public HttpResponse executeHttpPostJson()throws Exception{
        DefaultHttpClient client = new DefaultHttpClient();

        HttpPost request = new HttpPost(path);

        HttpParams params = new BasicHttpParams();

        Log.i(TAG,"Path Created="+path);
        Log.i(tag,"jSon Value="+jsonValuePair);

        if (requiredAuthorization){

            client.addRequestInterceptor(preemptiveAuth, 0);

            client.getCredentialsProvider().setCredentials(new AuthScope("api.host.example",
                            80),
                    new UsernamePasswordCredentials(String.valueOf(userId),
                            accesspassword));

            Log.i(TAG, "AccessToken Base Encoded set");

        }

        // The JSON content type is set both as a request header and on the entity.
        request.setHeader("Content-type", "application/json");

        StringEntity sEntity = new StringEntity(jsonValuePair,HTTP.UTF_8);

        sEntity.setContentType("application/json");

        request.setEntity(sEntity);

        HttpConnectionParams.setConnectionTimeout(params, 8000);

        DefaultHttpClient httpClient = new DefaultHttpClient(params);

        httpClient.setHttpRequestRetryHandler(myRetryHandler);

        // Lists only headers set directly on the request; the Authorization header from
        // preemptiveAuth is added later during execute and so is not logged.
        Header head[] =  request.getAllHeaders();

        for(int i=0;i<head.length;i++){

            Log.i(TAG,head[i].getName()+" = "+head[i].getValue());
        }

        HttpResponse response = client.execute(request);

        return response;

    }


    /**
     * Posts the given bytes as application/octet-stream; run passes the binaryPost field.
     */
    public HttpResponse executeHttpPostBinary(byte[] body) throws Exception {

        DefaultHttpClient client = new DefaultHttpClient();

        HttpPost request = new HttpPost(path);

        HttpParams params = new BasicHttpParams();

        Log.i(TAG,"Path Created="+path);


        if (requiredAuthorization){

            client.addRequestInterceptor(preemptiveAuth, 0);

            client.getCredentialsProvider().setCredentials(new AuthScope("api.host.example",
                            80),
                    new UsernamePasswordCredentials(""+userId,
                            accesspassword));

            Log.i(TAG, "AccessToken Base Encoded set");

        }

        request.setHeader("Content-type", "application/octet-stream");

        ByteArrayEntity entity = new ByteArrayEntity(body);
        request.setEntity(entity);

        HttpConnectionParams.setConnectionTimeout(params, 8000);

        DefaultHttpClient httpClient = new DefaultHttpClient(params);

        httpClient.setHttpRequestRetryHandler(myRetryHandler);

        Header head[] =  request.getAllHeaders();

        for(int i=0;i<head.length;i++){

            Log.i(TAG,head[i].getName()+" = "+head[i].getValue());
        }

        HttpResponse response = client.execute(request);

        return response;

    }
}
