/*
 * Gives Lua a module with request and cancel functions that run HTTP calls through one shared
 * OkHttp client and report back to a Lua callback as event tables. request reads a URL, a method,
 * a callback and an optional params table. It tags the call with a fresh UUID, enqueues it through
 * the Firebase Performance wrapper, and returns the UUID at once; cancel takes that same id. On
 * OkHttp's threads each call yields one "ended" event, with the body kept in memory or streamed to
 * a file. A "download" progress option adds "progress" events while the body is read, and onStop
 * cancels every outstanding call.
 */
package plugin.tpnnetworking;

import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction, TPNActivityListener {
  /**
   * bytesRead is cumulative, and done is true on the read that finds the body exhausted.
   */
  interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
  }

  /**
   * Per-request clients are derived from this one with newBuilder and share its dispatcher, so
   * cancel and onStop reach their calls too.
   */
  private OkHttpClient sharedClient;

  public LuaLoader(){
    // Registration is what lets onStop cancel pending calls.
    TPNEnvironment.registerActivityListeners(this);
    sharedClient=new OkHttpClient.Builder().addInterceptor(new RedirectInterceptor()).build();
  }


  private int cancel(LuaState L) {
    // The tag is the requestId that request returned. Both the queued and the running lists are
    // searched, since a call can be in either; an unknown id does nothing, and no values are
    // returned to Lua.
    String tag = L.checkString(1);
    for (Call call : sharedClient.dispatcher().queuedCalls()) {
      if (tag.equals(call.request().tag())) {
        call.cancel();
      }
    }
    for (Call call : sharedClient.dispatcher().runningCalls()) {
      if (tag.equals(call.request().tag())) {
        call.cancel();
      }
    }

    return 0;
  }

  // convert headers to lowercase then convert to map
  private Map<String, String> convertHeadersToMap(Headers headers) {
    Map<String, String> result = new HashMap<String, String>();

    if (headers != null) {
      for (int i = 0; i < headers.size(); i++) {
        // Names are lowercased, so "Content-Type" becomes "content-type"; a repeated header keeps
        // only its last value, and null headers give an empty map.
        result.put(headers.name(i).toLowerCase(), headers.value(i));
      }
    }

    return result;
  }

  @NonNull
  private HashMap<String, Object> createNetworkRequestEvent(String requestId, String phase) {
    HashMap<String, Object> event = new HashMap<String, Object>();
    event.put("name", "networkRequest");
    event.put("phase", phase);
    event.put("requestId", requestId);

    return event;
  }

  /**
   * isError is true only for transport or IO failures, which use status -1; HTTP error codes
   * arrive with isError false. response is null when the body went to a file.
   */
  private void dispatchEndedCallback(LuaCallback listener, boolean isError, String requestId, int status, String url, Headers responseHeaders, byte[] response) {
    HashMap<String, Object> event = createNetworkRequestEvent(requestId, "ended");

    event.put("isError", isError);
    event.put("status", status);
    event.put("url", url);
    event.put("responseHeaders", convertHeadersToMap(responseHeaders));
    event.put("responseType", "text");
    event.put("response", response);

    listener.invokeWith(event);
  }

  /**
   * bytesEstimated comes from the body's contentLength, which is -1 when the length is unknown.
   */
  private void dispatchProgressCallback(LuaCallback listener, String requestId, double bytesEstimated, double bytesTransferred) {
    HashMap<String, Object> event = createNetworkRequestEvent(requestId, "progress");

    event.put("bytesEstimated", bytesEstimated);
    event.put("bytesTransferred", bytesTransferred);

    listener.invokeWith(event);
  }

  private int request(LuaState L) {
    final String url = L.checkString(1);
    final String method = L.checkString(2);
    final LuaCallback listener = LuaCallback.fromLua(L, 3);
    // This id tags the OkHttp request, appears in every event and is returned to Lua.
    final String requestId = UUID.randomUUID().toString();

    Map<String, String> headers = new HashMap<String, String>();
    RequestBody requestBody = null;

    OkHttpClient client = sharedClient;
    String filename = null;


    // params table
    if (L.isTable(4)) {
      // headers
      L.getField(4, "headers");
      if (!L.isNil(-1)) {
        headers = L.checkStringKeysMap(-1, String.class);
      }
      // Each getField pushes a value, and popping it keeps the Lua stack balanced across the
      // params fields.
      L.pop(1);

      // body
      if (!method.equals("GET")) {
        // A body given for a GET is ignored.
        L.getField(4, "body");
        if (!L.isNil(-1)) {
          // TODO: only UTF8 is supported for now
          requestBody = RequestBody.create(MediaType.parse(""), L.checkString(-1));
        }
        L.pop(1);
      }

      // progress
      L.getField(4, "progress");
      if (!L.isNil(-1)) {
        // Any value other than "download" keeps the shared client; a value that is not a string
        // raises a Lua error.
        if (L.checkString(-1).equals("download")) {
          final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
              dispatchProgressCallback(listener, requestId, contentLength, bytesRead);
            }
          };

          // A separate client is built only for this request, and its network interceptor wraps
          // the body so that reading it reports progress.
          client = sharedClient.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
              // do nothing in case of error, network listener will catch it
              Response originalResponse = chain.proceed(chain.request());
              return originalResponse.newBuilder()
                  .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                  .build();
            }
          }).build();
        }
      }
      L.pop(1);

      // response
      L.getField(4, "response");
      if (!L.isNil(-1)) {
        // filename
        L.getField(-1, "filename");
        // When a response table is given, it must contain a string filename.
        filename = L.checkString(-1);
        L.pop(1);
      }
      L.pop(1);
    }


    // The anonymous callback below needs an effectively final copy.
    final String finalFilename = filename;


    // Enqueued asynchronously, so the requestId reaches Lua before any event is dispatched.
    FirebasePerfOkHttpClient.enqueue(
        client.newCall(new Request.Builder()
          .url(url)
          // A method that needs a body, such as POST or PUT, sends an empty one when none is given.
          .method(method, requestBody == null && HttpMethod.requiresRequestBody(method) ? RequestBody.create(null, new byte[0]) : requestBody)
          .headers(Headers.of(headers))
          .tag(requestId)
          .build()),
        new Callback() {
          @Override
          public void onFailure(final Call call, final IOException e) {
            // Cancellation also ends here. The event carries status -1, empty headers and the
            // exception text as its bytes.
            dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
          }

          @Override
          public void onResponse(Call call, final Response response){
            try {
              byte[] body = null;

              // Only successful responses are written to the file; an error response is kept in
              // memory so Lua still receives it.
              if (finalFilename != null) {
                if (response.isSuccessful()) {
                  InputStream is = response.body().byteStream();
                  byte[] buff = new byte[8192];
                  FileOutputStream fos = null;
                  try {
                    fos = new FileOutputStream(finalFilename);
                    int len = 0;
                    // read returns -1 at end of stream; a zero-length read just loops again.
                    while ((len = is.read(buff)) >= 0) {
                      fos.write(buff, 0, len);
                    }
                  } catch (IOException e) {
                    // delete invalid file on IO error
                    if (fos != null) {
                      fos.close();
                    }
                    // The partial file is removed, and the exception is rethrown to the outer
                    // catch, which sends an error event.
                    new File(finalFilename).delete();
                    throw e;
                  } finally {
                    is.close();
                  }
                  fos.close();
                } else {
                  // on request error save response to memory
                  body = response.body().bytes();
                }
              } else {
                body = response.body().bytes();
              }

              // body is null when the response was written to a file.
              dispatchEndedCallback(listener, false, requestId, response.code(), url, response.headers(), body);
            } catch (IOException e) {
              dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
            }
          }
      });

    L.pushJavaObject(requestId);

    return 1;
  }

  @Keep
  @Override
  public int invoke(LuaState L) {
    // Lua gets a table holding the request and cancel functions.
    return L.pushModuleTable(new ModuleFunction[]{
      new ModuleFunction("request", new JavaFunction() {
        @Override
        public int invoke(LuaState L) {
          return request(L);
        }
      }),
      new ModuleFunction("cancel", new JavaFunction() {
        @Override
        public int invoke(LuaState L) {
          return cancel(L);
        }
      })
    });
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onStop() {
    if (sharedClient != null) {
      // Cancelled calls fail, so each pending request still gets an error "ended" event.
      sharedClient.dispatcher().cancelAll();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onCreate(){

  }

  /**
   * Wraps a response body so that every read through source() reports progress.
   */
  private static class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
      this.responseBody = responseBody;
      this.progressListener = progressListener;
    }

    @Override public MediaType contentType() {
      return responseBody.contentType();
    }

    @Override public long contentLength() {
      return responseBody.contentLength();
    }

    @Override public BufferedSource source() {
      // Wrapped lazily and only once, so every reader shares the same counting source and its
      // running total.
      if (bufferedSource == null) {
        bufferedSource = Okio.buffer(source(responseBody.source()));
      }
      return bufferedSource;
    }

    private Source source(Source source) {
      return new ForwardingSource(source) {
        long totalBytesRead = 0L;

        @Override public long read(Buffer sink, long byteCount) throws IOException {
          long bytesRead = super.read(sink, byteCount);
          // read() returns the number of bytes read, or -1 if this source is exhausted.
          totalBytesRead += bytesRead != -1 ? bytesRead : 0;
          // Called on every read, including the final -1 read, and contentLength may be -1.
          progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
          return bytesRead;
        }
      };
    }
  }
}
