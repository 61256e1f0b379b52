/*
 * Base list adapter that holds a List of items and notifies the attached list after each change.
 * Besides add and remove helpers, it tracks one "open" item in two places: its index in
 * openPosition and an "open" flag inside the item. updateItem and updateLR keep the two in step,
 * and both need every item to be a Map. getH caches child-view lookups in a SparseArray stored as
 * the row view's tag, and getV inflates a layout without a parent. Click listeners are only stored
 * here for subclasses to call.
 */
package com.elrivo.taxi.driver.root;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.elrivo.taxi.driver.utils.ResultUitl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 写Adapter必须继承这个基类
 */
public abstract class RootAdapter<T> extends BaseAdapter {
    /**
     * Key written into each Map item to mark it open or closed.
     */
    protected static final String OPENKEY = "open";
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The constructors turn a null list into an empty ArrayList, but setData stores the caller's
     * list as given. Later edits therefore change that same list, and a null one makes getCount
     * return 0.
     */
    private List<T> mData;
    protected onIClick monIClick;
    protected onLongIClick monLongIClick;
    /**
     * -1 means no item is open. Inserts and deletes do not shift this index.
     */
    protected int openPosition = -1;
    /**
     * Only stored here; subclasses read it.
     */
    protected int fromType = 0;

    public RootAdapter(final Context context, final List<T> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if(data != null){
            mData = data;
        }else{
            mData = new ArrayList<>();
        }
    }

    public List<T> getData(){
        return mData;
    }



    /**
     * Arrays.asList gives a fixed-size list backed by the array. On it, clear, updateData,
     * appendData, addDataInFirst, addDataInLast and deleteItem throw UnsupportedOperationException
     * when they add or remove.
     */
    public RootAdapter(final Context context, final T[] data) {
        this(context, Arrays.asList(data));
    }

    public void setData(final List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void updateData(final List<T> data){
        // clear notifies only if the list had items, and the list is notified again after the new
        // items are added.
        clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does nothing, and sends no notification, when the list is null or already empty.
     */
    public void clear(){
        if(mData != null && mData.size()>0){
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public void setData(final T[] data) {
        setData(Arrays.asList(data));
    }

    public String getData(Map data, String key){
        return ResultUitl.getData(data, key);
    }

    /**
     * Keeps a single item open, and every item must be a Map. Example: with openPosition 2 and pos 5, item
     * 2 closes, item 5 opens and openPosition becomes 5. Repeating pos 5 with isSame true toggles it.
     */
    public void updateItem(int pos,boolean isSame){
        if(openPosition < 0){
            Map event = (Map) getData().get(pos);
            event.put(OPENKEY,true);
            getData().set(pos, (T) event);
        }else if(openPosition ==pos){
            if(isSame){
                Map event = (Map) getData().get(pos);
                boolean open = (boolean) event.get(OPENKEY);
                if(open){
                    open = false;
                }else{
                    open = true;
                }
                event.put(OPENKEY, open);
                getData().set(pos, (T) event);
            }
        }else {
            Map event = (Map) getData().get(openPosition);
            event.put(OPENKEY,false);
            getData().set(openPosition, (T) event);

            Map e = (Map) getData().get(pos);
            e.put(OPENKEY,true);
            getData().set(pos, (T) e);
        }
        notifyDataSetChanged();
        openPosition = pos;
    }

    /**
     * Only three cases change state. With nothing open, isSame is written to the item as its flag.
     * When isSame is true and another item is open, that one closes and pos opens. When isSame is
     * false and pos is the open one, it closes and openPosition goes back to -1. For example, with
     * item 3 open, updateLR(3, true) changes nothing but still notifies.
     */
    public void updateLR(int pos,boolean isSame){
        if(openPosition<0){
            Map event = (Map) getData().get(pos);
            event.put(OPENKEY,isSame);
            getData().set(pos, (T) event);
            // openPosition is set even when isSame is false.
            openPosition = pos;
        }else if(openPosition != pos && isSame){
            Map event = (Map) getData().get(openPosition);
            event.put(OPENKEY,false);
            getData().set(openPosition, (T) event);

            Map e = (Map) getData().get(pos);
            e.put(OPENKEY,true);
            getData().set(pos, (T) e);
            openPosition = pos;
        }else if(openPosition == pos && !isSame){
            Map e = (Map) getData().get(pos);
            e.put(OPENKEY, false);
            getData().set(pos, (T) e);
            openPosition = -1;
        }
        notifyDataSetChanged();
    }

    public void appendData(final List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }
    public void addDataInFirst(T data){
        mData.add(0, data);
        notifyDataSetChanged();
    }
    public void addDataInLast(T data){
        mData.add(data);
        notifyDataSetChanged();
    }

    public void appendData(final T[] data) {
        appendData(Arrays.asList(data));
    }

    public void deleteItem(int pos){
        // openPosition is not adjusted. Removing an item before the open one leaves it pointing at
        // the next item.
        if(mData != null && mData.size()>0){
            mData.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void setFromType(int type){
        this.fromType = type;
    }
    public void setOpenPosition(int openPosition){
        this.openPosition = openPosition;
    }


    protected final LayoutInflater getInflater() {
        return mInflater;
    }

    protected Context getContext() {
        return mContext;
    }

    protected final Resources getResources() {
        return getContext().getResources();
    }

    protected final String getString(final int strId) {
        return getResources().getString(strId);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public T getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    /**
     * The method's own T hides the class's T. The first call for an id runs findViewById and later
     * calls read the cache, so the row view's tag is taken up by this cache.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getH(final View view, final int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    protected View getV(int layoutId) {
        // With a null root, the layout_* attributes on the layout's root element are not applied
        // until a parent sets its own params.
        return mInflater.inflate(layoutId, null);
    }



    public interface onIClick{
        void onClick(Map map, int pos);
    }
    public interface onLongIClick{
        void onLongClick(Map map, int pos);
    }

    public void setOnClick(onIClick click){
        this.monIClick = click;
    }

    public void setLongOnClick(onLongIClick click){
        this.monLongIClick = click;
    }

}
