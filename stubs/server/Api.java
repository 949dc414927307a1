// Stand-in for the app's marketplace server (stubs/server): one action handler.
package server;

import org.json.JSONObject;

/** Answers one action; throw MallServer.Fail for a refusal (status 0 with its message). */
public interface Api {
	JSONObject handle(Req r) throws Exception;
}
