package plugin.tpnnetworking;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor that follows the redirects OkHttp hands back unfollowed: a 307 or 308
 * answer to a method other than GET or HEAD. The request goes again, method and body kept, to the
 * Location, at most 20 times. OkHttp follows every other redirect itself.
 */
class RedirectInterceptor implements Interceptor {
  private static final int MAX_REDIRECTS = 20;

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response response = chain.proceed(request);

    // The bound counts followed redirects, so at most 21 requests go out. If the 21st answer is
    // still a 307 or 308, it is returned as it is.
    for (int redirects = 0; redirects < MAX_REDIRECTS
        && (response.code() == 307 || response.code() == 308); redirects++) {
      String location = response.header("Location");
      HttpUrl url = location == null ? null : response.request().url().resolve(location);
      // No Location, or one that is no http(s) URL: the redirect answer itself is the result.
      if (url == null) {
        break;
      }
      // Built from the current request, so the method, body and remaining headers carry over to
      // every hop.
      Request.Builder next = request.newBuilder().url(url);
      // Like OkHttp's own redirects: credentials do not go on to another host.
      if (!url.host().equals(request.url().host())) {
        next.removeHeader("Authorization");
      }
      request = next.build();
      // The previous answer is closed before the next call so that its connection is released.
      response.close();
      response = chain.proceed(request);
    }
    return response;
  }
}
