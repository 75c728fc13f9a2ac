/*
 * Shows the navigation drawer as a list built once from Variables.navItemList plus fixed section
 * headers and extra entries, and reports the chosen entry to the hosting activity. The activity
 * must implement NavDrawerCallback. Once the view exists, the activity calls setup to wire the
 * DrawerLayout and toolbar toggle, then loadInitialItem to select a starting entry. Adapter clicks
 * come back through onNavigationDrawerItemSelected into selectItem, which skips header rows,
 * closes the drawer, forwards the choice and highlights the row. The selected position survives
 * recreation through the saved instance state bundle.
 */
package com.calrovan.project.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovan.project.R;
import com.calrovan.project.adapter.AdapterNavDrawer;
import com.calrovan.project.interfaces.NavDrawerCallback;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.util.Variables;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.ActionBarDrawerToggle;

/**
 * Фрагмент навигации, отображает список пунктов навигации
 */
public class FragmentNavDrawer extends Fragment implements NavDrawerCallback {

    /**
     * Использовать ли новую навигацию
     */
    private final boolean USE_NEW_DRAWER = false;
    /**
     * Запоминаем позицию
     */
    private static final String STATE_SELECTED_POSITION =
            "selected_navigation_drawer_position";
    /**
     * Слушатель выбора элементов фрагмента
     */
    private NavDrawerCallback mCallbacks;
    /**
     * Переключатель вью
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Текущая позиция для сохранения состояния
     */
    private int mCurrentSelectedPosition;
    /**
     * Вью
     */
    private View mFragmentContainerView;
    /**
     * DrawerLayout
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Основное выдвигаемое меню
     */
    private RecyclerView mDrawerList;
    /**
     * Конфигурация отображения пунтов списка
     */
    private List<NavItem> mConfiguration;

    /**
     * Empty public constructor so the framework can recreate the fragment from saved state.
     */
    public FragmentNavDrawer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView =
                inflater.inflate(R.layout.drawer_fragment, container, false);
        mDrawerList = (RecyclerView) rootView.findViewById(R.id.drawerList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.setLayoutManager(llm);
        // Declares that the list's own size does not depend on adapter contents; clearing the
        // animator makes highlight changes appear without item animations.
        mDrawerList.setHasFixedSize(true);
        mDrawerList.setItemAnimator(null);

        // Uses the cached configuration, so the adapter's positions are the same indexes that
        // selectItem and loadInitialItem look up.
        List<NavItem> items = getConfiguration();
        AdapterNavDrawer adapter = new AdapterNavDrawer(items, this);

        // The fragment is passed as the callback both in the constructor and here; either way,
        // clicks arrive in onNavigationDrawerItemSelected below.
        adapter.setNavigationDrawerCallbacks(this);
        mDrawerList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the position saved by onSaveInstanceState; on a fresh start it stays 0, the
        // leading header row, which selectItem then steps past.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState
                    .getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a clearer message when the host activity does not implement
        // NavDrawerCallback, since selectItem forwards every choice to it.
        try {
            mCallbacks = (NavDrawerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavDrawerCallback.");
        }
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle) {
        this.mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    /**
     * Подключаем первый фрагмент
     */
    public void loadInitialItem() {
        // Needs onCreateView to have run, because selectItem highlights the row through
        // mDrawerList's adapter. Example: on first launch position 0 is the leading section
        // header, so selectItem moves on to position 1, the first visible item from
        // Variables.navItemList.
        List<NavItem> mDrawerButtons = getConfiguration();
        selectItem(mCurrentSelectedPosition,
                mDrawerButtons.get(mCurrentSelectedPosition));
    }

    /**
     * Основная конфигурация
     *
     * @param fragmentId
     *            - id контейнера фрагмента навигации
     * @param drawerLayout
     *            - drawerLayout
     * @param toolbar
     *            - основное меню
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Must run once the activity's views exist; openDrawer, closeDrawer, isDrawerOpen and
        // onConfigurationChanged all use the container view and toggle set here.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish its animation after the fragment is detached, when
                // getActivity would return null, so the guard skips the menu refresh then.
                // Refreshing on open and close lets the activity rebuild its options menu for the
                // new drawer state.
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };

        // Синхронизируем состояние переключателя навигации
        if (!USE_NEW_DRAWER) {
            // syncState is posted so it runs after the DrawerLayout has been laid out and its open
            // state restored, making the toolbar indicator match it.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mActionBarDrawerToggle.syncState();
                }
            });
            // With USE_NEW_DRAWER fixed at false, this block, openDrawer, closeDrawer and the
            // drawer steps in selectItem always run.
            mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
            // Если всего один пункт меню, отключаем индикатор и блокируем drawer
            if (getConfiguration().size() == 1) {
                mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Открываем drawer
     */
    public void openDrawer() {
        if (!USE_NEW_DRAWER) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    /**
     * Закрываем drawer
     */
    public void closeDrawer() {
        if (!USE_NEW_DRAWER) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no selection is forwarded to an activity the fragment has left; selectItem
        // checks for null before calling it.
        mCallbacks = null;
    }

    /**
     * Отправка элемента и его позиции
     *
     * @param position  - позиция
     * @param navItem   - элемент
     */
    public void selectItem(int position, NavItem navItem) {
        // Header rows (SECTION and TOP) are not selectable, so the call recurses on the next
        // position until it reaches a selectable item; two headers in a row are passed by two
        // recursive calls.
        if (navItem.getType() == NavItem.SECTION || navItem.getType() == NavItem.TOP) {
            position++;
            this.selectItem(position, getConfiguration().get(position));
        } else {
            // Stored before notifying, so onSaveInstanceState keeps the item actually shown rather
            // than the header that was tapped or restored.
            mCurrentSelectedPosition = position;
            if (mDrawerLayout != null && !USE_NEW_DRAWER) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            // The null check covers selections arriving between onDetach and the next onAttach.
            if (mCallbacks != null && !USE_NEW_DRAWER) {
                mCallbacks.onNavigationDrawerItemSelected(position, navItem);
            }
            ((AdapterNavDrawer) mDrawerList.getAdapter()).selectPosition(
                        position);
        }
    }

    /**
     * Открыт ли в данный момент DrawerLayout
     *
     * @return - открыт ли drawer
     */
    public boolean isDrawerOpen() {
        // False until setup or setDrawerLayout has supplied a DrawerLayout.
        return mDrawerLayout != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Передаёт изменение конфигурации переключателю навигации
     *
     * @param newConfig - конфигурация
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires setup to have created the toggle first.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, NavItem navItem) {
        // SECTION rows are dropped here; TOP rows pass on and selectItem steps past them.
        if (navItem.getType() != NavItem.SECTION) {
            selectItem(position, navItem);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    /**
     * Загрузка конфигурации
     *
     * @return - конфигурация
     */
    private List<NavItem> getConfiguration() {
        // Built lazily once and cached, so later changes to Variables.navItemList or
        // Variables.isPremium are not reflected while this fragment instance lives.
        if (mConfiguration == null) {
            mConfiguration = getNavFragment();
        }
        return mConfiguration;
    }

    /**
     * Список разделов навигации
     *
     * @return - список пунктов навигации: название/иконка/тип
     */
    private List<NavItem> getNavFragment() {
        // Insertion order defines positions: a section header at 0, then the visible items from
        // Variables.navItemList, a second header, and the EXTRA entries. Example: with three
        // visible items, they take positions 1 to 3, the second header sits at 4 and the first
        // extra entry at 5.
        List<NavItem> items = new ArrayList<>();
        // Begin
        items.add(new NavItem(getString(R.string.section), NavItem.SECTION));
        for (NavItem item : Variables.navItemList) {
           if(item.isVisible()) {
               items.add(item);
           }
        }
        // End
        items.add(new NavItem(getString(R.string.extra), NavItem.SECTION));
        // The remove-ads entry appears only for non-premium users, and when present it shifts
        // every later extra entry down by one position.
        if(Variables.isPremium == false && !"removeads".isEmpty()) {
            items.add(new NavItem(getString(R.string.remove_ads), R.drawable.ic_removeads, NavItem.EXTRA));
        }
        items.add(new NavItem(getString(R.string.offerwal_activity), R.drawable.ic_apps, NavItem.EXTRA));
        items.add(new NavItem(getString(R.string.social), R.drawable.ic_social, NavItem.EXTRA));
        items.add(new NavItem(getString(R.string.share), R.drawable.ic_share, NavItem.EXTRA));
        items.add(new NavItem(getString(R.string.rate), R.drawable.ic_rate, NavItem.EXTRA));
        items.add(new NavItem(getString(R.string.suggest_title), R.drawable.ic_suggest, NavItem.EXTRA));
        items.add(new NavItem(getString(R.string.activity_favorite), R.drawable.ic_favorite, NavItem.EXTRA));
        items.add(new NavItem(getString(R.string.settings), R.drawable.ic_settings, NavItem.EXTRA));

        return items;
    }
}
