/*
 * PagerAdapter whose page count is the public count field and whose per-page key object is the
 * page view itself, so destroyItem removes that view and isViewFromObject compares by equality.
 */
package eu.sellalin.ineoprint.ui.common;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/** ViewPagerで使用するカスタムアダプター。
 */
public class SimplePagerAdapter extends PagerAdapter {

	public int count = 0;

	public SimplePagerAdapter() {
		super();
	}

	public SimplePagerAdapter(final int aCount) {
		super();
		count = aCount;
	}

	@Override
	public int getCount() {
		return count;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt, for example after count is changed.
        return POSITION_NONE;
    }

}
