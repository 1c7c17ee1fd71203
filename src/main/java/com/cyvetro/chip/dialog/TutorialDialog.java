/*
 * Shows a full-screen, swipeable set of tutorial slides for one TutorialType. loadImg fills four
 * parallel per-page arrays: image, icon, title and text ids. ImagePagerAdapter builds one page per
 * image, and a page-change listener updates the header, text, icon and the next/close buttons each
 * time scrolling settles. TUTORIAL_ALL opens on a list of FAQ, video and app buttons: the app
 * button reveals the pager and the back button returns to the list. Other types open straight on
 * the pager, and closing them stores a per-type flag in Settings. On dismiss the language is
 * reapplied and every tracked fragment that is not a TutorialDialog is reloaded.
 */
package com.cyvetro.chip.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.BaseViewFragment;
import com.cyvetro.chip.fragment.ChipRobotBaseFragment;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.LangUtils;
import com.cyvetro.chip.utils.MultiViewPager;
import com.cyvetro.chip.utils.Settings;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TutorialDialog extends DialogFragment {
    public enum TutorialType {
        TUTORIAL_HOME,
        TUTORIAL_DRIVE,
        TUTORIAL_TRICKS,
        TUTORIAL_FOOD,
        TUTORIAL_SMARTBAND_CUSTOMIZE,
        TUTORIAL_ALARM,
        TUTORIAL_ALL
    }
    /**
     * Must be set before onCreateView: loadImg switches on it, and a null value makes that switch
     * throw a NullPointerException.
     */
    TutorialType tutorialType;
    /**
     * imgArr, contentArr, titleArr and imgIconArr are indexed by page number and must have equal
     * lengths. A 0 in imgIconArr means no icon for that page.
     */
    int[] imgArr;
    int[] contentArr;
    int[] titleArr;
    int[] imgIconArr;
    TextView contentTextView;
    TextView headerTextView;
    MultiViewPager imgViewPager;
    View nextPageBtn;
    ImageView tutorialIcon;

    private static final String STATE_TUTORIAL_TYPE = "tutorialType";

    /**
     * Used when the framework recreates the fragment; tutorialType is then restored in onCreate
     * from the saved Bundle.
     */
    public TutorialDialog() {
    }

    @SuppressLint("ValidFragment")
    public TutorialDialog(TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps a type set through setTutorialType when the Bundle lacks the
        // key.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TUTORIAL_TYPE)) {
            tutorialType = (TutorialType) savedInstanceState.getSerializable(STATE_TUTORIAL_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TUTORIAL_TYPE, tutorialType);
    }

    /**
     * Sizes the window to fill the screen in both directions. This is done in onStart, where the
     * dialog and its window exist.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = inflater.inflate(R.layout.chip_tutorial_dialog,container );

        nextPageBtn = view.findViewById(R.id.tutorial_next_page_btn);

        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_close);
        // TUTORIAL_ALL can be closed at any time and starts on the list, so it has no next button.
        // Other types hide close until the last page is reached.
        if (tutorialType == TutorialType.TUTORIAL_ALL) {
            btnClose.setVisibility(View.VISIBLE);
            nextPageBtn.setVisibility(View.INVISIBLE);
        } else {
            btnClose.setVisibility(View.INVISIBLE);
            nextPageBtn.setVisibility(View.VISIBLE);
        }
        // The pager listener declared below also sets btnClose visible on the last page, so it
        // captures this local.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Stores true under the per-type key from getTutorialSettingKey; TUTORIAL_ALL
                // records nothing.
                if (tutorialType != TutorialType.TUTORIAL_ALL) {
                    Settings.setBoolean(BaseViewFragment.getFragmentActivity(), ChipRobotBaseFragment.getTutorialSettingKey(tutorialType), true);
                }
            }
        });

        // Must run before the length checks and the adapter below, which all read imgArr.
        loadImg();

        // Single-slide types (FOOD, ALARM, SMARTBAND_CUSTOMIZE) have no page to move to.
        if (imgArr.length == 1)
            nextPageBtn.setVisibility(View.INVISIBLE);

        // list view for fronttutorial
        final View listLayout = view.findViewById(R.id.tutorial_front_list);
        // Back returns to the list: it resets the header and text to the first home slide, moves
        // the pager to page 0 and hides the icon and next button.
        final ImageView backView = (ImageView) view.findViewById(R.id.btn_back_tutorial);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgViewPager.setVisibility(View.INVISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                backView.setVisibility(View.INVISIBLE);
                headerTextView.setText(R.string.tutorial_home_1_title);
                contentTextView.setText(R.string.tutorial_home_1);
                nextPageBtn.setVisibility(View.INVISIBLE);
                imgViewPager.setCurrentItem(0);
                tutorialIcon.setVisibility(View.INVISIBLE);
            }
        });

        // Pages are built from imgArr, so the adapter count equals the number of slides.
        // imgViewPager is assigned after the back listener is created, but that listener only uses
        // it on a click.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(BaseViewFragment.getFragmentActivity(), imgArr.length);
        imgViewPager = (MultiViewPager) view.findViewById(R.id.tutorial_vp);
        imgViewPager.setAdapter(imagePagerAdapter);

        View faq = view.findViewById(R.id.btn_tutorial_faq);
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://toyrobot.example/chip#getting-started"));
                startActivity(videoIntent);
            }
        });

        View video = view.findViewById(R.id.btn_tutorial_video);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link comes from ChipRobotBaseFragment and is opened by whichever app handles
                // ACTION_VIEW.
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ChipRobotBaseFragment.getTutorialVideoLink()));
                startActivity(videoIntent);
            }
        });

        View btnApp = view.findViewById(R.id.btn_tutorial_app);
        btnApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgViewPager.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.INVISIBLE);
                backView.setVisibility(View.VISIBLE);
                // The next button is shown only when there is more than one slide to page through.
                if (imgArr.length > 1 )
                    nextPageBtn.setVisibility(View.VISIBLE);
            }
        });

        headerTextView = (TextView) view.findViewById(R.id.txt_title);
        contentTextView = (TextView) view.findViewById(R.id.short_text_msg);
        // Lets long slide text scroll inside the TextView; the listener resets the scroll with
        // scrollTo(0, 0) on each new page.
        contentTextView.setMovementMethod(new ScrollingMovementMethod());

        tutorialIcon = (ImageView) view.findViewById(R.id.tutorial_icon);

        if (tutorialType == TutorialType.TUTORIAL_ALL) {
            headerTextView.setText(R.string.tutorial_home_1_title);
            contentTextView.setText(R.string.tutorial_home_1);
        }

        // page holds the last position reported by onPageScrolled. The texts, icon and buttons are
        // refreshed from it once scrolling returns to idle.
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            private int mScrollState;
            private int page = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page. While it is 0, the texts come from the
                // page stored by the previous callback. For example, when dragging back from page
                // 1, titleArr[1] is shown until page becomes 0.
                if (position == 0) {
                    headerTextView.setText(titleArr[page]);
                    contentTextView.setText(contentArr[page]);
                }
                page = position;
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {

                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                // Example: for TUTORIAL_DRIVE swiped to page 1, the header and text get
                // titleArr[1] and contentArr[1], the icon shows btn_mode_drive, and because 1
                // equals length-1 the close button appears and the next button hides.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    headerTextView.setText(titleArr[page]);
                    contentTextView.setText(contentArr[page]);
                    contentTextView.scrollTo(0, 0);

                    if (imgIconArr[page] != 0) {
                        tutorialIcon.setVisibility(View.VISIBLE);
                        tutorialIcon.setImageResource(imgIconArr[page]);
                    } else {
                        tutorialIcon.setVisibility(View.INVISIBLE);
                    }

                    // Once shown on the last page, close is never hidden again by this listener,
                    // even after swiping back.
                    if (tutorialType != TutorialType.TUTORIAL_ALL && page == titleArr.length-1) {
                        btnClose.setVisibility(View.VISIBLE);
                    }
                    // While the TUTORIAL_ALL list is showing, the pager is invisible, so next
                    // stays hidden whatever the page.
                    if (imgViewPager.getVisibility() == View.VISIBLE &&
                            page != titleArr.length-1) {
                        nextPageBtn.setVisibility(View.VISIBLE);
                    } else
                        nextPageBtn.setVisibility(View.INVISIBLE);
                }
            }
        };
        imgViewPager.addOnPageChangeListener(pageChangeListener);
        // No scroll happens on first display, so this queued call fakes an idle state. page is 0
        // at that point, which fills in slide 0's title, text, icon and buttons.
        imgViewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }
        });

        // Types other than TUTORIAL_ALL skip the list and start on the pager.
        if (tutorialType != TutorialType.TUTORIAL_ALL) {
            imgViewPager.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.INVISIBLE);
            backView.setVisibility(View.INVISIBLE);
        }

        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with smooth scrolling; the button is hidden on the last page,
                // so there is nothing beyond it.
                imgViewPager.setCurrentItem(imgViewPager.getCurrentItem() + 1, true);
            }
        });

        return view;
    }

    /**
     * After a tutorial closes, the language setting is reapplied and each fragment in
     * FragmentHelper.fragments, except TutorialDialog instances, is reloaded through the
     * activity's support fragment manager.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LangUtils.ApplyLangChanged(getActivity());

        for (int iter=0; iter<FragmentHelper.fragments.size(); iter++) {
            if (!(FragmentHelper.fragments.get(iter).get() instanceof TutorialDialog))
                FragmentHelper.reloadFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), FragmentHelper.fragments.get(iter).get());
        }
    }

    /**
     * Inflates every page up front from the enclosing dialog's imgArr, so count must not exceed
     * imgArr.length.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        List<View> views = new ArrayList<View>();

        public ImagePagerAdapter(Context context, int count) {

            LayoutInflater mLi = LayoutInflater.from(context);

            for (int i = 0; i < count ; i++) {
              View view = mLi.inflate(R.layout.tutorial_img, null);
              ImageView image = (ImageView) view.findViewById(R.id.image);
              image.setImageResource(imgArr[i]);

              views.add(view);
            }

        }

        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so a page key matches when it is that
            // same view.
            return arg0==arg1;
        }

        /**
         * Adds the prebuilt view to the container; destroyItem removes it again, so each view is
         * attached at most once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            Log.d("tag", String.valueOf(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
  }

    public TutorialType getTutorialType() {
        return tutorialType;
    }

    /**
     * Changes made after onCreateView do not reload the arrays or the pages.
     */
    public void setTutorialType(TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    /**
     * Each case assigns all four arrays with one entry per slide, keeping them the same length for
     * the adapter and the page listener.
     */
    public void loadImg() {
        switch (tutorialType) {
            case TUTORIAL_HOME:
                imgArr = new int[]{R.drawable.template_tutorial_welcome,
                        R.drawable.template_tutorial_infopanel,
                        R.drawable.template_tutorial_message,
                        R.drawable.template_tutorial_menupanel,
                        R.drawable.template_tutorial_voicerecord};
                // All zeros, so no mode icon is shown on the home slides.
                imgIconArr = new int[]{0, 0, 0, 0, 0};
                contentArr = new int[]{R.string.tutorial_home_1,
                        R.string.tutorial_home_2,
                        R.string.tutorial_home_3,
                        R.string.tutorial_home_4,
                        R.string.tutorial_change_voice};
                titleArr = new int[] {R.string.tutorial_home_1_title,
                        R.string.tutorial_home_2_title,
                        R.string.tutorial_home_3_title,
                        R.string.tutorial_home_4_title,
                        R.string.tutorial_change_voice_title};
                break;

            case TUTORIAL_DRIVE:
                imgArr = new int[]{R.drawable.template_tutorial_letsmove,
                        R.drawable.template_tutorial_customizing};
                imgIconArr = new int[]{R.drawable.btn_mode_drive, R.drawable.btn_mode_drive};
                contentArr = new int[]{R.string.tutorial_drive_1, R.string.tutorial_drive_2};
                titleArr = new int[] {R.string.tutorial_drive_1_title, R.string.tutorial_drive_2_title};
                break;

            case TUTORIAL_TRICKS:
                imgArr = new int[]{R.drawable.template_tutorial_howtoplay,
                        R.drawable.template_tutorial_like};
                imgIconArr = new int[]{R.drawable.btn_mode_tricks, R.drawable.btn_mode_tricks};
                contentArr = new int[]{R.string.tutorial_tricks_1, R.string.tutorial_tricks_2};
                titleArr = new int[]{R.string.tutorial_tricks_1_title, R.string.tutorial_tricks_2_title};
                break;

            case TUTORIAL_FOOD:
                imgArr = new int[]{R.drawable.template_tutorial_treating};
                imgIconArr = new int[]{R.drawable.btn_mode_food};
                contentArr = new int[]{R.string.tutorial_treats};
                titleArr = new int[]{R.string.tutorial_treats_title};
                break;

            case TUTORIAL_ALARM:
                imgArr = new int[]{R.drawable.template_tutorial_alarm};
                imgIconArr = new int[]{R.drawable.btn_mode_alarm};
                contentArr = new int[]{R.string.tutorial_alarm};
                titleArr = new int[]{R.string.tutorial_alarm_title};
                break;

            case TUTORIAL_SMARTBAND_CUSTOMIZE:
                imgArr = new int[]{R.drawable.template_tutorial_customizingsmartband_b};
                imgIconArr = new int[]{0};
                contentArr = new int[]{R.string.tutorial_smartband_customize_1};
                titleArr = new int[]{R.string.tutorial_smartband_customize_1_title};
                break;

            // Fifteen slides in every array. They combine the other types' slides, placed in the
            // order home, drive, food, tricks, smartband, then smartband function, fetch and
            // soccer, and alarm. Icons appear only on the drive, food, tricks and alarm slides.
            case TUTORIAL_ALL:
                imgArr = new int[]{R.drawable.template_tutorial_welcome,
                        R.drawable.template_tutorial_infopanel,
                        R.drawable.template_tutorial_message,
                        R.drawable.template_tutorial_menupanel,
                        R.drawable.template_tutorial_voicerecord,
                        R.drawable.template_tutorial_letsmove,
                        R.drawable.template_tutorial_customizing,
                        R.drawable.template_tutorial_treating,
                        R.drawable.template_tutorial_howtoplay,
                        R.drawable.template_tutorial_like,
                        R.drawable.template_tutorial_customizingsmartband_b,
                        R.drawable.template_tutorial_smartbandfunction,
                        R.drawable.template_tutorial_fetch,
                        R.drawable.template_tutorial_soccer,
                        R.drawable.template_tutorial_alarm
                };

                imgIconArr = new int[]{0, 0, 0, 0, 0,
                        R.drawable.btn_mode_drive, R.drawable.btn_mode_drive, R.drawable.btn_mode_food,
                        R.drawable.btn_mode_tricks, R.drawable.btn_mode_tricks, 0, 0, 0, 0, R.drawable.btn_mode_alarm};
                contentArr = new int[]{R.string.tutorial_home_1,
                        R.string.tutorial_home_2,
                        R.string.tutorial_home_3,
                        R.string.tutorial_home_4,
                        R.string.tutorial_change_voice,
                        R.string.tutorial_drive_1,
                        R.string.tutorial_drive_2,
                        R.string.tutorial_treats,
                        R.string.tutorial_tricks_1,
                        R.string.tutorial_tricks_2,
                        R.string.tutorial_smartband_customize_1,
                        R.string.tutorial_smartband_function,
                        R.string.tutorial_fetch,
                        R.string.tutorial_soccer,
                        R.string.alarm_anim_content};

                titleArr = new int[] {R.string.tutorial_home_1_title,
                        R.string.tutorial_home_2_title,
                        R.string.tutorial_home_3_title,
                        R.string.tutorial_home_4_title,
                        R.string.tutorial_change_voice_title,
                        R.string.tutorial_drive_1_title,
                        R.string.tutorial_drive_2_title,
                        R.string.tutorial_treats_title,
                        R.string.tutorial_tricks_1_title,
                        R.string.tutorial_tricks_2_title,
                        R.string.tutorial_smartband_customize_1_title,
                        R.string.tutorial_smartband_function_title,
                        R.string.tutorial_fetch_title,
                        R.string.tutorial_soccer_title,
                        R.string.alarm_anim_title};
                break;
            default:
                break;
        }
    }
}
