/*
 * Drives two linked auto-complete fields from one named region data set: the primary field offers
 * regions, and the secondary offers the servers of whichever region the primary holds. setSource
 * looks up the data by name and starts its load with this object as the load callback, which
 * relays availability checks and results to the caller's own callback. A bind method must run
 * after setSource, since both read the data's items. The secondary list is rebuilt when that field
 * gains focus or on refreshSecondary, with lastText keeping an unchanged region from resetting it.
 */
package com.telralor.game.ui;

import android.view.View;

import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.model.game.region.ServerRegionData;
import com.telralor.game.model.game.region.ServerRegionData.RegionItem;
import com.telralor.game.model.game.region.ServerRegionManager;
import com.telralor.game.ui.component.SuperAutoComplete;

import java.util.ArrayList;

public class AutoCompleteController implements LoadCallback {

    /**
     * Stays null until setSource; while null, requestLoad does nothing and containsOption accepts
     * any value.
     */
    private ServerRegionData data = null;
    private LoadCallback callback = null;

    /**
     * Region count captured at bind time; updateSuggestions searches only this many items.
     */
    private int optionCount = 0;
    private SuperAutoComplete primaryInput;
    private SuperAutoComplete secondaryInput;
    /**
     * Primary text last handled by updateSuggestions, compared on each call so a repeated region
     * is skipped.
     */
    private String lastText = null;
    /**
     * Must be set before binding; it adds a "全部" entry to the primary and lets that entry limit
     * the secondary to itself.
     */
    private boolean showAllOption = false;

    public void requestLoad() {
        if (data != null) {
            data.load(this);
        }
    }

    @Override
    public boolean isAvailable() {
        if (callback != null) {
            return callback.isAvailable();
        }
        return false;
    }

    @Override
    public void onResult(Object tag, boolean bSuccess) {
        if (callback != null) {
            callback.onResult(tag, bSuccess);
        }
    }

    /**
     * Replaces any earlier source and starts loading it at once; the caller's callback receives
     * the outcome through onResult.
     */
    public void setSource(LoadCallback callback, String name) {
        this.callback = callback;
        data = ServerRegionManager.getInstance().getData(name);
        requestLoad();
    }

    public void setShowAllOption(boolean bShow) {
        this.showAllOption = bShow;
    }

    /**
     * Returns true without searching when no data is set or the value is "全部", whether or not that
     * option is shown. Otherwise it compares the value with each region title in order. The value
     * must not be null.
     */
    public boolean containsOption(String value) {
        if (data == null || value.equals("全部"))
            return true;
        boolean bContains = false;
        int optionCount = data.getCount();
        if (optionCount != 0) {
            for (int i = 0; i < optionCount; ++i) {
                if (value.equals(data.getItem(i).getTitle())) {
                    bContains = true;
                    break;
                }
            }
        }
        return bContains;
    }

    /**
     * Pairs each item's display title with its title in two arrays of equal length for the primary
     * field. With five or fewer regions the key listener is removed, so the field cannot be typed
     * into and a region must be picked from the list. With six or more, typing stays possible.
     */
    public void bindInputs(View root, int primaryViewId, int secondaryViewId) {
        optionCount = data.getCount();
        String displayTitles[] = null;
        String titles[] = null;
        if (optionCount != 0) {
            displayTitles = new String[optionCount];
            titles = new String[optionCount];
            for (int i = 0; i < optionCount; ++i) {
                RegionItem item = data.getItem(i);
                displayTitles[i] = item.getDisplayTitle();
                titles[i] = item.getTitle();
            }
        }

        primaryInput = (SuperAutoComplete)root.findViewById(primaryViewId);
        primaryInput.setShowAllListAlways(true);
        if (optionCount > 0) {
            primaryInput.setSuggestions(displayTitles, titles);
            if (optionCount <= 5)
                primaryInput.setKeyListener(null);
            if (showAllOption)
                primaryInput.addSuggestion("qb", "全部");
        } else {
            primaryInput.clearSuggestions();
        }

        // A secondary id of zero or below binds only the primary field.
        if (secondaryViewId > 0) {
            secondaryInput = (SuperAutoComplete)root.findViewById(secondaryViewId);

            secondaryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateSuggestions(secondaryInput, primaryInput);
                    }
                }
            });
        }
    }

    /**
     * Same as bindInputs without the secondary field, so refreshSecondary does nothing unless a
     * secondary field was bound earlier.
     */
    public void bindPrimaryInput(View root, int primaryViewId) {
        optionCount = data.getCount();
        String displayTitles[] = null;
        String titles[] = null;
        if (optionCount != 0) {
            displayTitles = new String[optionCount];
            titles = new String[optionCount];
            for (int i = 0; i < optionCount; ++i) {
                RegionItem item = data.getItem(i);
                displayTitles[i] = item.getDisplayTitle();
                titles[i] = item.getTitle();
            }
        }

        primaryInput = (SuperAutoComplete)root.findViewById(primaryViewId);
        primaryInput.setShowAllListAlways(true);
        if (optionCount > 0) {
            primaryInput.setSuggestions(displayTitles, titles);
            if (optionCount <= 5)
                primaryInput.setKeyListener(null);
            if (showAllOption)
                primaryInput.addSuggestion("qb", "全部");
        } else {
            primaryInput.clearSuggestions();
        }
    }

    public void refreshSecondary() {
        if (secondaryInput != null && primaryInput != null) updateSuggestions(secondaryInput, primaryInput);
    }

    /**
     * Finds the region whose title equals the primary text and offers its servers, with server
     * names as the first argument and server ids as the second. Blanking the secondary text drops
     * a server chosen under the previous region.
     */
    private void updateSuggestions(SuperAutoComplete input, SuperAutoComplete primaryInput) {
        String value = primaryInput.getText().toString();

        if (value == null || value.length() == 0)
            return;
        // Without this guard every refocus of the secondary field would wipe the server already
        // chosen.
        if (lastText != null && lastText.equals(value))
            return;

        lastText = value;

        if (showAllOption && value.equals("全部")) {
            input.setText("");
            input.clearSuggestions();
            input.addSuggestion("qb", "全部");
            return;
        }

        RegionItem item = null;
        for (int i = 0; i < optionCount; ++i) {
            RegionItem itm = data.getItem(i);
            if (value.equals(itm.getTitle())) {
                item = itm;
                break;
            }
        }
        if (item != null) {
            String titles[] = null;
            ArrayList<String> tmpSegs = item.getServerNames();
            if (tmpSegs != null) {
                titles = new String[tmpSegs.size()];
                tmpSegs.toArray(titles);
            }

            String displayTitles[] = null;
            ArrayList<String> tmpDisplaySegs = item.getServerIds();
            if (tmpDisplaySegs != null) {
                displayTitles = new String[tmpDisplaySegs.size()];
                tmpDisplaySegs.toArray(displayTitles);
            }
            input.setText("");
            if (titles != null || displayTitles != null)
                input.setSuggestions(titles, displayTitles);
            if (showAllOption)
                input.addSuggestion("qb", "全部");
        } else {
            // An unknown region leaves no suggestions, though lastText still records it.
            input.clearSuggestions();
        }
    }

    /**
     * Returns "" when the field was never bound.
     */
    public String getPrimaryText() {
        return primaryInput != null ? primaryInput.getEditableText().toString() : "";
    }

    public String getSecondaryText() {
        return secondaryInput != null ? secondaryInput.getEditableText().toString() : "";
    }
}
