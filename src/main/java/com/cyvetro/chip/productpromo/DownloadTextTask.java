/*
 * Fetches the text at a URL on a background thread and passes it to an optional callback on the
 * main thread. If the URL is malformed or an I/O error occurs, the callback receives the text read
 * so far, possibly empty, instead of an error.
 */
package com.cyvetro.chip.productpromo;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTextTask extends AsyncTask<String, Void, String> {
	public interface AsyncCallback {
		void processFinish(String results);
	}

	private AsyncCallback callback = null;

	public void setCallback(AsyncCallback _callback) {
		this.callback = _callback;
	}

	@Override
	protected String doInBackground(String... urls) {
		String stringText = "";
		try {
			URL textUrl = new URL(urls[0]);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));
			try {
				String line;
				while ((line = bufferReader.readLine()) != null) {
					// readLine strips line terminators, so a multi-line body arrives as one joined
					// line.
					stringText += line;
				}
			}
			finally {
				bufferReader.close();
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return stringText;
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback != null) {
			callback.processFinish(result);
		}

		super.onPostExecute(result);
	}
}
