/*
 * Builds the tricks screen, which has two horizontally paged strips: a header pager of three
 * animated group banners, and a list pager of three recycler lists of tricks below it. Each
 * pager's listener copies its scroll offset to the other while it moves, and snaps the other to
 * the same page once it comes to rest, so the two always show the same group. The previous and
 * next arrows only move the header pager and rely on that sync to move the list. The third group's
 * tricks are chosen from the voice enum by the inherited chip's language value.
 */
package com.cyvetro.chip.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.chip.R;
import com.cyvetro.chip.adapter.TricksRecyclerViewAdapter;
import com.cyvetro.chip.dialog.TricksDialog;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.MultiViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Fragment for the tricks page; the view fields are bound in onCreateView and used by the pager
 * listeners and button handlers.
 */
public class TricksFragment extends ChipRobotBaseFragment {

	ImageView btnNext, btnPrev;
	MultiViewPager headViewpager;
	MultiViewPager listViewpager;

	/**
	 * Voice commands whose index is the position of the matching entry in the voice title, content
	 * and image arrays built in ListPagerAdapter, so the indices must stay 0 to 8 in that order.
	 */
	public enum VOICE_TYPE {
		VOICE_SITDOWN(0),
		VOICE_LIEDOWN(1),
		VOICE_LETS_DANCE(2),
		VOICE_WANNA_PLAY(3),
		VOICE_FETCH(4),
		VOICE_COMEHERE(5),
		VOICE_LOVE_YOU(6),
		VOICE_GOOD_DOG(7),
		VOICE_YOGA(8);

		int index;

		VOICE_TYPE(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Scans every constant and returns the last one whose index equals value, or null when
		 * none matches, e.g. 4 gives VOICE_FETCH and 9 gives null.
		 */
		public static VOICE_TYPE getParamWithValue(int value) {
			VOICE_TYPE voice_type = null;
			for (VOICE_TYPE vt : VOICE_TYPE.values()) {
				if (vt.index == value) {
					voice_type = vt;
				}
			}
			return voice_type;
		}
	}

	public TricksFragment() {
		// The layout id is handed to the base class from the constructor so it is already set when
		// the base onCreateView runs.
		super.setLayoutId(R.layout.fragment_tricks);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// No containing frame, so there is no view hierarchy to create
			return null;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(R.string.tricks_page_title);

		btnNext = (ImageView) view.findViewById(R.id.btn_next);
		btnPrev = (ImageView) view.findViewById(R.id.btn_prev);

		headViewpager = (MultiViewPager) view.findViewById(R.id.header_vp);
		listViewpager = (MultiViewPager) view.findViewById(R.id.list_vp);

		// Header pages are built once in the adapter, and size 3 must not exceed the three titles,
		// subtitles and images it indexes.
		headViewpager.setAdapter(new HeadPagerAdapter(getActivity(), 3));
		headViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int mScrollState;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The offset is mirrored only while this pager is being dragged or settling, which
				// also stops the list pager's own mirrored scroll from being echoed back here.
				if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
					listViewpager.scrollTo(headViewpager.getScrollX(), listViewpager.getScrollY());
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Arrows are hidden at the ends of the three pages, e.g. page 0 hides prev and
				// page 2 hides next.
				if (position == 0) {
					btnPrev.setVisibility(View.GONE);
				} else {
					btnPrev.setVisibility(View.VISIBLE);
				}
				btnNext.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Once the header settles, the list pager jumps to the same page without
					// animation, which clears any pixel drift left by the scrollTo mirroring.
					listViewpager.setCurrentItem(headViewpager.getCurrentItem(), false);
				}
			}
		});

		listViewpager.setAdapter(new ListPagerAdapter(getActivity(), 3));
		// With three pages, a limit of 3 keeps every recycler list attached, so lists are not
		// removed and re-added while swiping.
		listViewpager.setOffscreenPageLimit(3);
		listViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int mScrollState;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Mirror of the header listener: the list pager's offset is copied to the header
				// only while the list is in motion.
				if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
					headViewpager.scrollTo(listViewpager.getScrollX(), headViewpager.getScrollY());
				}
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// The list pager has no onPageSelected work, so arrow visibility is only
					// updated here indirectly when the header is set to the same page.
					headViewpager.setCurrentItem(listViewpager.getCurrentItem(), false);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow is hidden on the last page, so this increment stays inside the three
				// pages in normal use.
				headViewpager.setCurrentItem(headViewpager.getCurrentItem() + 1);
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headViewpager.setCurrentItem(headViewpager.getCurrentItem() - 1);
			}
		});

		showTutorial(TutorialDialog.TutorialType.TUTORIAL_TRICKS);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen in the inherited currentPage field each time the fragment resumes.
		currentPage = PAGE.TRICKS;
	}

	//implement PagerAdapter to instantiate the title of the view page in the head
	public class HeadPagerAdapter extends PagerAdapter {

		/**
		 * Page views are created once in the constructor and reused; instantiateItem and
		 * destroyItem only attach and detach these same instances.
		 */
		List<View> views = new ArrayList<View>();
		private String[] titlesList, subTitleList;
		private int[] imageList;

		public HeadPagerAdapter(Context context, int size) {
			titlesList = new String[]{
					context.getResources().getString(R.string.tricks_group_1_title),
					context.getResources().getString(R.string.tricks_group_2_title),
					context.getResources().getString(R.string.tricks_group_3_title)
			};
			subTitleList = new String[]{
					context.getResources().getString(R.string.tricks_group_1_content),
					context.getResources().getString(R.string.tricks_group_2_content),
					context.getResources().getString(R.string.tricks_group_3_content)
			};
			imageList = new int[]{
					R.drawable.trick_group_head_1,
					R.drawable.trick_group_head_2,
					R.drawable.trick_group_head_3
			};
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < size; i++) {
				View view = inflater.inflate(R.layout.trick_head, null);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				// Each header drawable must be an animation list, since the cast below fails for
				// any other drawable type.
				image.setImageResource(imageList[i]);
				AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
				// Looping is forced on and started here, so the banner animations run from adapter
				// creation rather than when a page is shown.
				animation.setOneShot(false);
				animation.start();

				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(titlesList[i]);

				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
				subtitle.setText(subTitleList[i]);

				views.add(view);
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cached view at position is added to the pager and also returned as the page key,
			// which isViewFromObject compares by identity.
			container.addView(views.get(position));
			Log.d("tag", String.valueOf(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view instead of the passed object; both are the same instance
			// because instantiateItem returned it.
			container.removeView(views.get(position));
		}
	}

	//implement PagerAdapter to instantiate the recycler view of each page and it will be called when
	//user swipe the viewpager
	public class ListPagerAdapter extends PagerAdapter {

		/**
		 * One recycler view per group page, filled only when chip is non-null; otherwise the
		 * vector stays empty and the list pager has zero pages.
		 */
		private Vector<RecyclerView> recyclerViewList;
		private String[][] titlesList, contentList;
		private int[][] imageList;
		private Context context;

		@SuppressWarnings("unchecked")
		public ListPagerAdapter(Context context, int size) {
			this.context = context;
			// The argument is only the initial capacity, so the vector starts empty and grows
			// through the add calls below.
			recyclerViewList = new Vector(size);

			// Nine voice strings and images indexed by VOICE_TYPE.getIndex(); the third group is
			// filled from these by language.
			String[] voiceTitleList = new String[]{
					context.getResources().getString(R.string.tricks_title_14),
					context.getResources().getString(R.string.tricks_title_15),
					context.getResources().getString(R.string.tricks_title_16),
					context.getResources().getString(R.string.tricks_title_17),
					context.getResources().getString(R.string.tricks_title_18),
					context.getResources().getString(R.string.tricks_title_19),
					context.getResources().getString(R.string.tricks_title_20),
					context.getResources().getString(R.string.tricks_title_21),
					context.getResources().getString(R.string.tricks_title_22)
			};
			String[] voiceContentList = new String[]{
					context.getResources().getString(R.string.tricks_content_14),
					context.getResources().getString(R.string.tricks_content_15),
					context.getResources().getString(R.string.tricks_content_16),
					context.getResources().getString(R.string.tricks_content_17),
					context.getResources().getString(R.string.tricks_content_18),
					context.getResources().getString(R.string.tricks_content_19),
					context.getResources().getString(R.string.tricks_content_20),
					context.getResources().getString(R.string.tricks_content_21),
					context.getResources().getString(R.string.tricks_content_22)
			};
			int[] voiceImgList = new int[]{
					R.drawable.btn_trick_g5_sitdown,
					R.drawable.btn_trick_g5_liedown,
					R.drawable.btn_trick_g5_letsdance,
					R.drawable.btn_trick_g5_wannaplay,
					R.drawable.btn_trick_g5_fetch,
					R.drawable.btn_trick_g5_comehere,
					R.drawable.btn_trick_g5_loveyou,
					R.drawable.btn_trick_g5_gooddog,
					R.drawable.btn_trick_g5_yoga
			};
			// The third inner array starts empty and is replaced below with the voice tricks for
			// the detected language.
			titlesList = new String[][]{
					{
							context.getResources().getString(R.string.tricks_title_2),
							context.getResources().getString(R.string.tricks_title_3),
							context.getResources().getString(R.string.tricks_title_4),
							context.getResources().getString(R.string.tricks_title_5),
							context.getResources().getString(R.string.tricks_title_6)
					},
					{
							context.getResources().getString(R.string.tricks_title_7),
							context.getResources().getString(R.string.tricks_title_8),
							context.getResources().getString(R.string.tricks_title_9),
							context.getResources().getString(R.string.tricks_title_10),
							context.getResources().getString(R.string.tricks_title_11),
							context.getResources().getString(R.string.tricks_title_12),
							context.getResources().getString(R.string.tricks_title_13)
					},
					{}
			};
			contentList = new String[][]{
					{
							context.getResources().getString(R.string.tricks_content_2),
							context.getResources().getString(R.string.tricks_content_3),
							context.getResources().getString(R.string.tricks_content_4),
							context.getResources().getString(R.string.tricks_content_5),
							context.getResources().getString(R.string.tricks_content_6)
					},
					{
							context.getResources().getString(R.string.tricks_content_7),
							context.getResources().getString(R.string.tricks_content_8),
							context.getResources().getString(R.string.tricks_content_9),
							context.getResources().getString(R.string.tricks_content_10),
							context.getResources().getString(R.string.tricks_content_11),
							context.getResources().getString(R.string.tricks_content_12),
							context.getResources().getString(R.string.tricks_content_13)
					},
					{}
			};
			imageList = new int[][]{
					{
							R.drawable.btn_trick_g1_pat,
							R.drawable.btn_trick_g1_boop,
							R.drawable.btn_trick_g1_pat,
							R.drawable.btn_trick_g1_pat,
							R.drawable.btn_trick_g1_pat,
					},
					{
							R.drawable.btn_trick_g2_pushside,
							R.drawable.btn_trick_g2_pushfront,
							R.drawable.btn_trick_g2_pushback,
							R.drawable.btn_trick_g2_pickup,
							R.drawable.btn_trick_g2_shake,
							R.drawable.btn_trick_g2_titanicspin,
							R.drawable.btn_trick_g2_kiss
					},
					{}
			};
			if (chip != null) {
				VOICE_TYPE[] voiceList = null;
				// The language value picks the voice subset: Spanish gets 7 tricks, German 6, and
				// any other value all 9.
				if (chip.chipVerNuvotonVR == ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Es.getValue()) {
					voiceList = new VOICE_TYPE[]{VOICE_TYPE.VOICE_SITDOWN, VOICE_TYPE.VOICE_LIEDOWN, VOICE_TYPE.VOICE_LETS_DANCE, VOICE_TYPE.VOICE_FETCH, VOICE_TYPE.VOICE_COMEHERE, VOICE_TYPE.VOICE_GOOD_DOG, VOICE_TYPE.VOICE_YOGA};
				} else if (chip.chipVerNuvotonVR == ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_De.getValue()) {
					voiceList = new VOICE_TYPE[]{VOICE_TYPE.VOICE_SITDOWN, VOICE_TYPE.VOICE_LIEDOWN, VOICE_TYPE.VOICE_LETS_DANCE, VOICE_TYPE.VOICE_FETCH, VOICE_TYPE.VOICE_COMEHERE, VOICE_TYPE.VOICE_YOGA};
				} else {
					voiceList = new VOICE_TYPE[]{VOICE_TYPE.VOICE_SITDOWN, VOICE_TYPE.VOICE_LIEDOWN, VOICE_TYPE.VOICE_LETS_DANCE, VOICE_TYPE.VOICE_WANNA_PLAY, VOICE_TYPE.VOICE_FETCH, VOICE_TYPE.VOICE_COMEHERE, VOICE_TYPE.VOICE_LOVE_YOU, VOICE_TYPE.VOICE_GOOD_DOG, VOICE_TYPE.VOICE_YOGA};
				}

				titlesList[2] = new String[voiceList.length];
				contentList[2] = new String[voiceList.length];
				imageList[2] = new int[voiceList.length];
				for (int i = 0; i < voiceList.length; i++) {
					// Looks up each chosen voice by its enum index, e.g. in the Spanish list
					// position 3 is VOICE_FETCH with index 4, so it takes the fifth voice title,
					// content and image.
					titlesList[2][i] = voiceTitleList[voiceList[i].getIndex()];
					contentList[2][i] = voiceContentList[voiceList[i].getIndex()];
					imageList[2][i] = voiceImgList[voiceList[i].getIndex()];
				}

				// Builds size pages from titlesList, contentList and imageList, so size must not
				// exceed their three groups.
				for (int i = 0; i < size; i++) {
					RecyclerView mRecyclerView = new RecyclerView(getActivity());
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
					mRecyclerView.setLayoutManager(mLayoutManager);
					TricksRecyclerViewAdapter adapter = new TricksRecyclerViewAdapter(getActivity(), titlesList[i], contentList[i], imageList[i]);
					mRecyclerView.setAdapter(adapter);
					adapter.setOnItemClickListener(new TricksRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
						@Override
						public void onItemClick(View view, String data) {
							// The clicked item's data is expected as title, message and icon id
							// separated by pipes; fewer than three parts or a non-numeric third
							// part throws here.
							String[] tmp = data.split("\\|");
							TricksDialog tricksDialog = new TricksDialog();
							tricksDialog.setTitle(tmp[0]);
							tricksDialog.setMessage(tmp[1]);
							tricksDialog.setIconId(Integer.valueOf(tmp[2]));
							// The dialog is shown through this fragment's manager, so a click
							// needs the fragment to still be attached.
							tricksDialog.show(getFragmentManager(), "tricksDialog");
						}
					});
					recyclerViewList.add(mRecyclerView);
				}
			}
		}

		/**
		 * Gives access to a page's list adapter; the index must be below getCount, which is zero
		 * when chip was null.
		 */
		public RecyclerView.Adapter getAdapterForViewAtIndex(int index) {
			return recyclerViewList.get(index).getAdapter();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are never recreated: the same recycler view is attached each time its position
			// is requested.
			container.addView(recyclerViewList.get(position));
			Log.d("tag", String.valueOf(position));
			return recyclerViewList.get(position);
		}

		@Override
		public int getCount() {
			return recyclerViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// View does not override equals, so this is the same identity check as in the header
			// adapter.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the cached recycler view but keeps it in the vector so it can be reattached
			// later.
			container.removeView(recyclerViewList.get(position));
		}
	}
}
