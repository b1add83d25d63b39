/*
 * Hosts a three-page ViewPager with three title views acting as tabs. Tapping a title moves to
 * that page, and changing the page highlights the matching title. The nested adapter builds the
 * pages: an issues list, a sites list, and a sites list made with newInstance(true) that it keeps
 * a reference to. setLocation passes a Location through the adapter to that kept page only.
 */
package eu.beltavex.act365.ui.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.MenuActivity;

public class InstallerMenuFragment extends Fragment {

    @BindView(R.id.dashboard_pager)
    ViewPager pager;

    @BindView(R.id.text_view_title_0)
    TextView title0;

    @BindView(R.id.text_view_title_1)
    TextView title1;

    @BindView(R.id.text_view_title_2)
    TextView title2;

    public View rootView;

    public static InstallerMenuFragment newInstance() {
        return new InstallerMenuFragment();
    }

    private ListsPagerAdapter listsAdapter;
    public Location mLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_instaler_menu, container, false);
        ButterKnife.bind(this, rootView);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        listsAdapter = new ListsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(listsAdapter);
        pager.setCurrentItem(0);
        // onPageSelected fires for swipes and for the setCurrentItem calls from title taps, so the
        // highlight follows every page change from here.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setHeaderSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // These indexes must match the adapter's page order, 0 to 2.
        title0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, true);
            }
        });

        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, true);
            }
        });

        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2, true);
            }
        });

        // The listener was added after setCurrentItem(0), so it did not fire for the first page,
        // and the first highlight is set by hand here.
        setHeaderSelected(0);

        ((MenuActivity) getActivity()).setLockRightDrawer(true);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * All three backgrounds are cleared first so only one title is highlighted. A tab outside 0 to
     * 2 leaves none highlighted.
     */
    public void setHeaderSelected(int tab) {
        title0.setBackground(null);
        title1.setBackground(null);
        title2.setBackground(null);

        switch (tab) {
            case 0:
                title0.setBackgroundResource(R.drawable.button_round_end_white_border_clear_inside);
                break;
            case 1:
                title1.setBackgroundResource(R.drawable.button_round_end_white_border_clear_inside);
                break;
            case 2:
                title2.setBackgroundResource(R.drawable.button_round_end_white_border_clear_inside);
                break;
        }
    }

    /**
     * Before onCreateView runs, listsAdapter is null and the location is dropped rather than
     * stored.
     */
    public void setLocation(Location location) {
        if (listsAdapter != null) {
            listsAdapter.setLocation(location);
        }
    }

    /**
     * Supplies the three page fragments and keeps the page-2 instance so a location can be passed
     * on to it.
     */
    public static class ListsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the number of cases in getItem and the number of title views.
         */
        private static final int NUM_ITEMS = 3;
        /**
         * Stays null until page 2 has been instantiated, and until then setLocation does nothing.
         */
        private SitesListFragment nearListFragment;

        public void setLocation(Location location) {
            if (nearListFragment != null) {
                nearListFragment.setLocation(location);
            }
        }

        public ListsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Pages 0 and 1 get a new fragment on each call. Page 2 is created once and then
            // reused.
            switch (position) {
                case 0:
                    return new IssuesListFragment();
                case 1:
                    return new SitesListFragment();
                case 2:
                    if(nearListFragment == null) {
                        nearListFragment = SitesListFragment.newInstance(true);
                    }

                    return  nearListFragment;
                default:
                    // Not reached while getCount returns 3, because the pager asks only for
                    // positions below the count.
                    return null;
            }
        }

        // A page restored by the fragment manager does not pass through getItem, so page 2 is
        // kept here as well.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 2) {
                nearListFragment = (SitesListFragment) item;
            }
            return item;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 2 gives "Page 2".
            return "Page " + position;
        }

    }

}
