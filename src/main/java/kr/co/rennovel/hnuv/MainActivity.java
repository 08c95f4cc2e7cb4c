/*
 * Stores the university-list source URLs in UrlBuilder, then runs SwitActivity's creation and
 * shows the intro layout.
 */
package kr.co.rennovel.hnuv;

import android.os.Bundle;

import kr.co.rennovel.common.SwitActivity;
import kr.co.rennovel.common.UrlBuilder;

public class MainActivity extends SwitActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		String[] univListUrls = { "http://m1.campus-data.example/univxml/school/university_5.xml", "http://m2.campus-data.example/univxml/school/university_5.xml", "http://m2.campus-data.example/univxml/school/university_5.xml" };
		UrlBuilder.setUnivListUrls(univListUrls);

		// The URLs are stored first, so they are already set when the base class's onCreate runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
	}
}
