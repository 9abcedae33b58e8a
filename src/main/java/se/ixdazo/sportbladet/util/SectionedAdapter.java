/*
 * Flattens an ordered list of sections, each a caption or image plus a child Adapter, into one
 * list for an AdapterView. Every section takes one header row followed by its child adapter's
 * rows. Each positional method walks the sections in order, subtracting each section's size (child
 * count plus one) until the position falls inside one section. Header views come from the abstract
 * getHeaderView that subclasses supply, and item rows are delegated to the child adapter with a
 * section-local index. View types are renumbered so that child types never collide with the header
 * type.
 */
package se.ixdazo.sportbladet.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;

public abstract class SectionedAdapter extends BaseAdapter {

    private static final Logger log = Logger.getLogger(SectionedAdapter.class);

    /**
     * Holds one section's header data and its child adapter. Each constructor fills only the
     * fields it takes and leaves the others null, so header-building code has to cope with any
     * caption or image field being null.
     */
    public static class Section {
        public String leftCaption;
        public String rightCaption;
        public Bitmap imageBitmap;
        public URI imageUri;
        public Adapter adapter;

        Section(String caption, Adapter adapter) {
            this.leftCaption = caption;
            this.adapter = adapter;
        }

        Section(String leftCaption, String rightCaption, Adapter adapter) {
            this.leftCaption = leftCaption;
            this.rightCaption = rightCaption;
            this.adapter = adapter;
        }
        
        Section(URI imageUri, String caption, Adapter adapter) {
            this.imageUri = imageUri;
            this.leftCaption = caption;
            this.adapter = adapter;
        }

        Section(Bitmap imageBitmap, String caption, Adapter adapter) {
            this.imageBitmap = imageBitmap;
            this.leftCaption = caption;
            this.adapter = adapter;
        }

        Section(Adapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * View type of every header row; child view types are shifted to start just above it.
     */
    private static int TYPE_SECTION_HEADER = 0;
    /**
     * Display order is insertion order; clear empties it.
     */
    private List<Section> sections = new ArrayList<Section>();

    public void clear() {
        sections.clear();
    }

    public void addSection(String caption, Adapter adapter) {
        log.debug("Adding new section with caption = %s", caption);
        addSection(new Section(caption, adapter));
    }

    public void addSection(String leftCaption, String rightCaption, Adapter adapter) {
        log.debug("Adding new section with left caption = %s, right caption %s", leftCaption, rightCaption);
        addSection(new Section(leftCaption, rightCaption, adapter));
    }

    public void addSection(Bitmap imageBitmap, String caption, Adapter adapter) {
        log.debug("Adding new section with caption = %s", caption);
        addSection(new Section(imageBitmap, caption, adapter));
    }
    
    public void addSection(URI imageUri, String caption, Adapter adapter) {
        log.debug("Adding new section with caption = %s", caption);
        addSection(new Section(imageUri, caption, adapter));
    }

    public void addSection(Adapter adapter) {
        log.debug("Adding new section without caption");
        addSection(new Section(adapter));
    }

    /**
     * Every addSection overload builds a Section and ends here, appending it after the existing
     * ones.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    /**
     * Counts sections, not rows: a section whose adapter has no items still makes this adapter
     * non-empty and still adds its header row.
     */
    public boolean isEmpty() {
        return getSectionCount() == 0;
    }

    public int getSectionCount() {
        return sections.size();
    }
    
    /**
     * Returns the Section itself for a header row, the child's item for other rows, and null past
     * the end. Example: sections A with 2 items and B with 3 items give row 0 (A header), rows 1-2
     * (A items), row 3 (B header) and rows 4-6 (B items). Position 4 skips A's 3 rows, which
     * leaves 1 in B, so B.getItem(0) is returned.
     */
    public Object getItem(int position) {
        Object result = null;
        for (Section section : sections) {
            if (position == 0) {
                result = section;
                break;
            }
            // Size of this section's rows including its header; position minus one is then the
            // child index.
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                result = section.adapter.getItem(position - 1);
                break;
            }
            position -= size;
        }
        return result;
    }

    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            total += section.adapter.getCount() + 1; // add one for header
        }
        return total;
    }

    /**
     * One for the header, plus each section's child type count and one more per section. The total
     * is always above the highest type calculateItemViewType can return.
     */
    public int getViewTypeCount() {
        int total = 1; // add one for header
        for (Section section : sections) {
            total += section.adapter.getViewTypeCount() + 1; // add one for header
        }
        return total;
    }

    public int getItemViewType(int position) {
        int res = calculateItemViewType(position);
        log.debug("getItemViewType(%d) = %d", position, res);
        return res;
    }

    /**
     * typeOffset starts right after the header type and grows by each skipped section's view type
     * count, so each section gets its own range. Example: if A has 1 type and B has 2, A's items
     * map to type 1 and B's items to 2 or 3. Positions past the end return -1.
     */
    private int calculateItemViewType(int position) {
        int pos = position;
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Section section : sections) {
            if (pos == 0) {
                return TYPE_SECTION_HEADER;
            }
            int size = section.adapter.getCount() + 1;
            if (pos < size) {
                return typeOffset + section.adapter.getItemViewType(pos - 1);
            }
            pos -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        return -1;
    }

    /**
     * Header rows are never enabled, so not all items are.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Headers and positions past the end report false. Item rows defer to the child only when it
     * is a BaseAdapter; otherwise they also report false.
     */
    public boolean isEnabled(int position) {
        boolean result = false;
        for (Section section : sections) {
            if (position == 0) {
                result = false;
                break;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                if (section.adapter instanceof BaseAdapter) {
                    BaseAdapter baseAdapter = (BaseAdapter) section.adapter;
                    result = baseAdapter.isEnabled(position - 1);
                }
                break;
            }
            position -= size;
        }
        return result;
    }

    /**
     * Hands convertView unchanged to either the header builder or the child adapter. sectionIndex
     * counts the sections passed, so the header gets the zero-based index of its own section.
     * Returns null past the end.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        View result = null;
        int sectionIndex = 0;
        for (Section section : sections) {
            if (pos == 0) {
                result = getHeaderView(section, sectionIndex, convertView, parent);
                break;
            }
            int size = section.adapter.getCount() + 1;
            if (pos < size) {
                result = section.adapter.getView(pos - 1, convertView, parent);
                break;
            }
            pos -= size;
            sectionIndex++;
        }
        return result;
    }

    /**
     * Ids are the flat row positions, so they shift when sections are added or cleared.
     */
    public long getItemId(int position) {
        return position;
    }

    protected abstract View getHeaderView(Section section, int index, View convertView, ViewGroup parent);
    protected abstract View getFooterView(Section section, int index, View convertView, ViewGroup parent);
}
