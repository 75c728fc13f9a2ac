/*
 * Feeds a RecyclerView from a list of Element objects and uses each element's layout resource id
 * as its view type. getItemViewType returns that id, and onCreateViewHolder inflates it directly
 * and wraps the view in the matching holder class. onBindViewHolder then casts the element at the
 * same position to the matching element class and fills the holder. At construction the list is
 * optionally reversed and then passed through the native-ad helper, and the resulting list is what
 * positions and the item count refer to.
 */
package com.calrovan.project.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovan.project.R;
import com.calrovan.project.ads.AdsNative;
import com.calrovan.project.elements.Element;
import com.calrovan.project.elements.ElementList;
import com.calrovan.project.elements.ElementMap;
import com.calrovan.project.elements.ElementMenu;
import com.calrovan.project.elements.ElementMod;
import com.calrovan.project.elements.ElementNative;
import com.calrovan.project.elements.ElementSeed;
import com.calrovan.project.elements.ElementServer;
import com.calrovan.project.elements.ElementSkins;
import com.calrovan.project.elements.ElementSubMenu;
import com.calrovan.project.elements.ElementTexture;
import com.calrovan.project.elements.ElementWallpaper;
import com.calrovan.project.fragment.FragmentAbstract;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class AdapterRecyclerViewCustom extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "AdapterRecyclerView";

    private Context context;
    /**
     * Passed only to the menu, submenu, native-ad and default list holders when binding.
     */
    private FragmentAbstract fragmentCustom;

    //Card Type
    private final int
            CARD_MENU = R.layout.card_type_menu,
            CARD_SUBMENU = R.layout.card_type_submenu,
            CARD_MODS = R.layout.card_type_mods,
            CARD_SKINS = R.layout.card_type_skin,
            CARD_MAPS = R.layout.card_type_maps,
            CARD_SEED = R.layout.card_type_seed,
            CARD_SERVER = R.layout.card_type_server,
            CARD_TEXTURE = R.layout.card_type_texture,
            CARD_WALLPAPERS = R.layout.card_type_wallpaper,
            CARD_NATIVE = R.layout.native_ads;

    /**
     * Backing list after construction; the position in every callback indexes into it.
     */
    private List<Element> values;

    /**
     * jsonArray is handed to the native-ad helper unchanged; the adapter itself does not read it.
     */
    public AdapterRecyclerViewCustom(Context context, FragmentAbstract fragmentAbstract, List<Element> values, boolean isReverse, JSONArray jsonArray) {
        this.context = context;
        this.values = values;
        this.fragmentCustom = fragmentAbstract;
        // Collections.reverse works in place, so the caller's own list is reversed as well, before
        // the ad helper sees it.
        if (isReverse) Collections.reverse(this.values);
        //Add ads
        this.values = AdsNative.addNativeAdsToList(context, this.values, jsonArray);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        try {
            // viewType is itself a layout id, so one value selects both the layout to inflate and
            // the holder class. For example, an element that reports R.layout.card_type_mods gets
            // card_type_mods inflated and wrapped in ElementMod.ViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            switch (viewType) {
                case CARD_MENU:
                    viewHolder = new ElementMenu.ViewHolder(view);
                    break;
                case CARD_SUBMENU:
                    viewHolder = new ElementSubMenu.ViewHolder(view);
                    break;
                case CARD_MODS:
                    viewHolder = new ElementMod.ViewHolder(view);
                    break;
                case CARD_SKINS:
                    viewHolder = new ElementSkins.ViewHolder(view);
                    break;
                case CARD_MAPS:
                    viewHolder = new ElementMap.ViewHolder(view);
                    break;
                case CARD_SEED:
                    viewHolder = new ElementSeed.ViewHolder(view);
                    break;
                case CARD_SERVER:
                    viewHolder = new ElementServer.ViewHolder(view);
                    break;
                case CARD_WALLPAPERS:
                    viewHolder = new ElementWallpaper.ViewHolder(view);
                    break;
                case CARD_TEXTURE:
                    viewHolder = new ElementTexture.ViewHolder(view);
                    break;
                case CARD_NATIVE:
                    viewHolder = new ElementNative.ViewHolder(view);
                    break;
                // Any layout id not listed here is treated as a generic list card, so such an
                // element must be an ElementList or the cast in onBindViewHolder fails.
                default:
                    viewHolder = new ElementList.ViewHolder(view);
                    break;
            }
        } catch (Exception e) {
            // Errors from inflation or holder construction are reported to Firebase crash
            // reporting instead of propagating, and null is returned.
            FirebaseCrash.report(e);
            viewHolder = null;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type, which came from the same element through
        // getItemViewType, so each cast below pairs an element with the holder built for its
        // layout.
        switch (holder.getItemViewType()) {
            case CARD_MENU:
                ElementMenu.ViewHolder.setHolder(context, fragmentCustom, (ElementMenu) values.get(position),
                        (ElementMenu.ViewHolder) holder);
                break;
            case CARD_SUBMENU:
                ElementSubMenu.ViewHolder.setHolder(context, fragmentCustom, (ElementSubMenu) values.get(position),
                        (ElementSubMenu.ViewHolder) holder);
                break;
            case CARD_SKINS:
                ElementSkins.ViewHolder.setHolder(context, (ElementSkins) values.get(position),
                        (ElementSkins.ViewHolder) holder);
                break;
            case CARD_MODS:
                ElementMod.ViewHolder.setHolder(context, (ElementMod) values.get(position),
                        (ElementMod.ViewHolder) holder);
                break;
            case CARD_MAPS:
                ElementMap.ViewHolder.setHolder(context, (ElementMap) values.get(position),
                        (ElementMap.ViewHolder) holder);
                break;
            case CARD_SEED:
                ElementSeed.ViewHolder.setHolder(context, (ElementSeed) values.get(position),
                        (ElementSeed.ViewHolder) holder);
                break;
            case CARD_SERVER:
                ElementServer.ViewHolder.setHolder(context, (ElementServer) values.get(position),
                        (ElementServer.ViewHolder) holder);
                break;
            case CARD_WALLPAPERS:
                ElementWallpaper.ViewHolder.setHolder(context, (ElementWallpaper) values.get(position),
                        (ElementWallpaper.ViewHolder) holder);
                break;
            case CARD_TEXTURE:
                ElementTexture.ViewHolder.setHolder(context, (ElementTexture) values.get(position),
                        (ElementTexture.ViewHolder) holder);
                break;
            case CARD_NATIVE:
                ElementNative.ViewHolder.setHolder(context, fragmentCustom, (ElementNative) values.get(position),
                        (ElementNative.ViewHolder) holder);
                break;
            // Mirrors the default in onCreateViewHolder: layout ids that are not listed are bound
            // as ElementList.
            default:
                ElementList.ViewHolder.setHolder(context, fragmentCustom, (ElementList) values.get(position),
                        (ElementList.ViewHolder) holder);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Counts the list returned by the ad helper, including anything it added.
        return values.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id an element returns must equal one of the card constants above to get a
        // dedicated holder; any other id falls to the default list holder.
        return values.get(position).getLayoutType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the base class.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
