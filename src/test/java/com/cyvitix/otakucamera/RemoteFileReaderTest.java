package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The community feed through the reader and the URL settings, with the home screen's basic auth. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileReaderTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	private String read(HttpUriRequest request) throws Exception {
		final String[] data = new String[1];
		final boolean[] done = new boolean[1];
		new RemoteFileReader(request)
				.setBasicAuth("otakucamera_android", "")
				.setListener(new RemoteFileReader.ParseListener() {
					@Override
					public void onParse(RemoteFileReader parser, String text) {
						data[0] = text;
						done[0] = true;
					}
				})
				.execute();
		CameraTestSupport.waitFor(() -> done[0]);
		return data[0];
	}

	/** Rows as {id, sukiCount}. */
	private List<int[]> feed(String order) throws Exception {
		String csv = read(new HttpGet(context.getString(R.string.url_get_list, order,
				context.getString(R.string.url_get_list_limit), "0")));
		assertNotNull(csv);
		List<int[]> rows = new ArrayList<int[]>();
		for (String line : csv.split("\n")) {
			String[] f = line.split(",");
			assertEquals(6, f.length);
			rows.add(new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[5]) });
		}
		return rows;
	}

	@Test
	public void feedReturnsItsRowsInTheOrderAsked() throws Exception {
		List<int[]> newest = feed("new");
		List<int[]> best = feed("rank");

		assertTrue(newest.size() >= 3);
		for (int i = 1; i < newest.size(); i++) {
			assertTrue(newest.get(i - 1)[0] > newest.get(i)[0]);
			assertTrue(best.get(i - 1)[1] >= best.get(i)[1]);
		}
	}

	@Test
	public void sukiRaisesTheCountTheFeedThenShows() throws Exception {
		int[] row = feed("new").get(0);

		assertNotNull(read(new HttpPost(context.getString(R.string.url_post_suki, String.valueOf(row[0])))));

		assertEquals(row[1] + 1, feed("new").get(0)[1]);
	}
}
