/*
 * Checks that the test server answers each endpoint's bad input with the expected status: a known
 * post gives 200, unknown ids give 404, and malformed paths or bodies give 400. Each request goes
 * through status, which opens a plain HTTP connection to the app's configured server URL.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** The news server replacement answers unknown ids and malformed bodies with an error status. */
public class ServerTest extends AppTest {

	/**
	 * Sends one request and returns only its status code. A null body sends nothing; otherwise the
	 * body is written as UTF-8, and doOutput must be set before the output stream is opened.
	 */
	private int status(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.server_url) + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Reading the code instead of the input stream keeps 4xx replies from throwing, so error
		// statuses can be asserted.
		return connection.getResponseCode();
	}

	@Test
	public void unknownIdsAndMalformedBodiesAreRefused() throws Exception {
		assertEquals(200, status("GET", "posts/us-news-1", null));
		assertEquals(404, status("GET", "posts/no-such-trend", null));
		assertEquals(404, status("GET", "hitcount/no-such-trend", null));
		assertEquals(400, status("GET", "trends/2/News/0/15", null));
		assertEquals(400, status("POST", "user/register", "Name=A&Email=not-an-email"));
		assertEquals(404, status("POST", "user/update", "Name=A&Email=a@mail.example&_id=u9"));
		assertEquals(400, status("POST", "events", "{not json"));
		assertEquals(400, status("POST", "shorten", "not a url"));
	}
}
