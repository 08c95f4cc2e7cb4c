/*
 * Checks, with the language set to English, which list position getPositionForSection returns for
 * each section index.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.rennovel.common.AppConfig;

/** The index strip's jump target in English, where rows keep the order they came in. */
@RunWith(RobolectricTestRunner.class)
public class SectionedListAdapterTest {

	/**
	 * AppConfig.language is static and shared across tests, so it goes back to Korean after each
	 * one.
	 */
	@After public void korean() { AppConfig.language = "ko"; }

	@Test
	public void englishIndexFindsTheHeaderOfALaterSection() {
		AppConfig.language = "en";
		SectionedListAdapter adapter = new SectionedListAdapter(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String name : new String[] { "Calculus", "Algebra", "Data" }) {
			Map<String, Object> row = new HashMap<>();
			row.put("name", name);
			rows.add(row);
		}
		adapter.setData(rows, View.VISIBLE);

		// Rows: c-d, Calculus, Data, a-b, Algebra.
		assertEquals(3, adapter.getPositionForSection(1));
		// Section 1 maps to position 3, the "a-b" header. Section 2 maps to position 0, even
		// though it is the higher index, because the rows keep their arrival order. Section 3 has
		// no rows, so it gives -1.
		assertEquals("a-b", adapter.getItem(3));
		assertEquals(0, adapter.getPositionForSection(2));
		assertEquals(-1, adapter.getPositionForSection(3));
	}
}
