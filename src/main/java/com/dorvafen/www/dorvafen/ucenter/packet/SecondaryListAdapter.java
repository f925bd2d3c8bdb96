/*
 * Flattens a list of groups, each with its own sub items, into one RecyclerView list whose groups
 * expand and collapse when tapped. dataTrees holds the groups and groupItemStatus holds one
 * expanded flag per group; notifyNewData replaces the data and expands every group. Item count,
 * view type and binding are all derived from these two lists by walking the groups in order, with
 * getItemStatusByPosition mapping a flat position to a group index and a sub index. Subclasses
 * supply the two ViewHolder kinds, the binding and the click reactions.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个RecyclerView实现二级列表 ，一级列表（组条目）可展开折叠子条目，该适配器提供子类使用的封装
 *
 使用时需明确指定两个泛型<GVH,SVH>，并继承RecyclerView.ViewHolder实现具体的组条目ViewHolder和子条目ViewHolder
 并重写父类的抽象方法
 */
public abstract class SecondaryListAdapter<GVH, SVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same length and order as dataTrees once data is set; true means the group's sub items occupy
     * the positions right after it.
     */
    private List<Boolean> groupItemStatus = new ArrayList<>();  //记录各个组条目的展开折叠状态

    private List<DataTree> dataTrees = new ArrayList<>();  //存储组条目和子条目的树形数据

    /**
     * Result of mapping one flat position: the kind of row, its group and, for sub rows, the index
     * inside that group. A fresh one is built on each lookup.
     */
    private static class ItemStatus {  //用于记录各个条目的类型以及位置
        public static final int VIEW_TYPE_GROUPITEM = 0;
        public static final int VIEW_TYPE_SUBITEM = 1;
        private int viewType;
        private int groupItemIndex; //当前元素在第几个组条目下
        private int subItemIndex;  //当前元素在第几个子条目

        public ItemStatus() {
            groupItemIndex = 0;
            subItemIndex = -1; //默认为-1，即为组条目
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getGroupItemIndex() {
            return groupItemIndex;
        }

        public void setGroupItemIndex(int groupItemIndex) {
            this.groupItemIndex = groupItemIndex;
        }

        public int getSubItemIndex() {
            return subItemIndex;
        }

        public void setSubItemIndex(int subItemIndex) {
            this.subItemIndex = subItemIndex;
        }

    }

    /**
     * The adapter reads subItems directly to count rows, so it must not be null.
     */
    public static final class DataTree<K, V> {
        private K groupItem;   //组条目对应的数据项
        private List<V> subItems; //该组条目对应的子条目数组

        public DataTree(K groupItem, List<V> subItems) {
            super();
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }

    }

    /**
     * 刷新界面，要求正确的书写泛型
     */
    public void notifyNewData(List dataTreeList){
        // The list must hold DataTree entries; it is kept by reference, not copied.
        setDataTrees(dataTreeList);
    }

    private void setDataTrees(List dataTrees) {
        this.dataTrees = dataTrees;
        // Every group starts expanded after new data, whatever state the old groups had.
        initGroupItemStatus(groupItemStatus);
        notifyDataSetChanged();  //不需要对树形数据重新遍历，只需看是否展开
    }

    /**
     * Clears the list it is given and adds one true per DataTree, so it must run after dataTrees
     * is replaced.
     */
    private void initGroupItemStatus(List groupItemStatusList) {
        groupItemStatusList.clear();
        for (int i = 0; i < dataTrees.size(); i++) {
            groupItemStatusList.add(true);
        }
    }

    //以下业务逻辑实现

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemStatus.VIEW_TYPE_GROUPITEM) {

            return groupItemViewHolder(parent);  //返回组条目实例化后的ViewHolder
        } else if (viewType == ItemStatus.VIEW_TYPE_SUBITEM) {
            return subItemViewHolder(parent); //返回实例化后的子条目ViewHolder
        }
        // getItemViewType yields only the two types above, so this line is not reached through the
        // adapter's own calls.
        return null;
    }

    //以下两 个方法需根据布局去具体实现
    public abstract RecyclerView.ViewHolder groupItemViewHolder(@NonNull ViewGroup parent);

    public abstract RecyclerView.ViewHolder subItemViewHolder(@NonNull ViewGroup parent);

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The lookup runs on every bind; the listeners below capture this ItemStatus and DataTree,
        // so a click acts on the group bound here.
        final ItemStatus itemStatus = getItemStatusByPosition(position);  //标记条目状态，辨别组条目  还是子条目以及处于表中的第几组或者第几子项


        final DataTree dt = dataTrees.get(itemStatus.getGroupItemIndex());   //取出该条目所在组对应的DataTree


        if (itemStatus.getViewType() == ItemStatus.VIEW_TYPE_GROUPITEM) {   //判断是组条目还是子条目，进行相应的具体实现

            onGroupItemBindViewHolder(holder, itemStatus.getGroupItemIndex()); //组数据绑定，具体由子类实现
            //设置组点击处理，主要涉及其展开折叠和关联的列表更新
            //更新该组维护的展开折叠状态
            //最后执行相应的notifyItemRange方法

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionOfGroupItem = itemStatus.getGroupItemIndex();

                    // onGroupItemClick receives the state before the toggle: false when opening,
                    // true when closing. The flag flips before the notify call, so getItemCount
                    // already reports the new count.
                    Boolean beExpanded = groupItemStatus.get(positionOfGroupItem);   //positionOfGroupItem为条目所在组的位置，即这一组的展开关闭状态
                    if (!beExpanded) {   //组原为折叠状态
                        onGroupItemClick(false, (GVH) holder, positionOfGroupItem);  //具体的单击后的处理在子类中实现，数据更新即可
                        groupItemStatus.set(positionOfGroupItem, true);
                        // Sub rows sit directly after their group, so a group at flat position 3
                        // with 2 sub items inserts positions 4 and 5; removal uses the same range.
                        notifyItemRangeInserted(holder.getAdapterPosition() + 1, dt.subItems.size());
                    } else {  //组原为展开，则需要折叠掉已有的子项
                        onGroupItemClick(true, (GVH) holder, positionOfGroupItem);
                        groupItemStatus.set(positionOfGroupItem, false);
                        notifyItemRangeRemoved(holder.getAdapterPosition() + 1, dt.subItems.size());
                    }


                }
            });


        } else if (itemStatus.getViewType() == ItemStatus.VIEW_TYPE_SUBITEM) {
            onSubItemBindViewHolder(holder, itemStatus.getGroupItemIndex(), itemStatus.getSubItemIndex());  //子数据绑，具体由子类实现
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubItemClick((SVH) holder, itemStatus.getGroupItemIndex(), itemStatus.getSubItemIndex());
                }
            });

        }

    }

    @Override
    public final int getItemCount() {  //根据数据树关系和折叠展开状态重新确定总条目数
        // No flags means no data has been set, so the list is empty.
        if (groupItemStatus.size() == 0) return 0;
        int countSum = 0;
        for (int i = 0; i < dataTrees.size(); i++) {
            // An expanded group counts itself plus its sub items, and a collapsed one counts only
            // itself. Groups with 2 and 1 sub items give 3 + 2 = 5 rows, or 1 + 2 = 3 with the
            // first collapsed.
            if (groupItemStatus.get(i) == true) {  //为展开状态
                countSum += dataTrees.get(i).subItems.size() + 1;
            } else {
                countSum++;
            }
        }
        return countSum;

    }

    @Override
    public final int getItemViewType(int position) {  //依据position区分是 组条目还是子条目
        return getItemStatusByPosition(position).getViewType();
    }


    /*拿到此时条目区分是组条目还是子条目，
      从而有不同的GroupViewHolder 和 SubItemViewHolder
        positon为数据对应的位置，dataTree记录的第几组的第几项在数据中都对应一个确定的位置，
        即数据本身对应position
    */
    private ItemStatus getItemStatusByPosition(int position) {  // 依据总列表中的索引位置判断遍历组条目和子项
        ItemStatus status = new ItemStatus();
        int groupItemIndex;//标记当前条目位于第几个组条目
        int totalDataIndex = 0;//标记总列表中第totalDataIndex项。每次增量为1（组条）加上展开时该组子条目的数量

        // totalDataIndex is the flat position of the current group's row; the loop moves it past
        // each group and its open sub items until it reaches or passes position.
        for (groupItemIndex = 0; groupItemIndex < groupItemStatus.size(); groupItemIndex++) {
            //数据中的第几组和数据的条目的index相等，即为组数据
            if (totalDataIndex == position) {  //该条目为组条目
                status.setViewType(ItemStatus.VIEW_TYPE_GROUPITEM);
                status.setGroupItemIndex(groupItemIndex);
                break;
            }
            //展开状态下GroupItem占一个位置，SubItem占dataTree[groupItemIndex].subItems.size个的位置
            //totalDataIndex已越过position时，该条目是上一组的子条目，
            //position-(totalDataIndex-dataTrees.get(groupItemIndex-1).subItems.size()) 即为其在组内的位置index

            if (totalDataIndex <= position) {
                totalDataIndex++;
                if (groupItemStatus.get(groupItemIndex)) {
                    //组展开时加上该组的子条目数
                    totalDataIndex = totalDataIndex + dataTrees.get(groupItemIndex).subItems.size();
                }
            } else {
                status.setViewType(ItemStatus.VIEW_TYPE_SUBITEM);
                status.setGroupItemIndex(groupItemIndex - 1);
                status.setSubItemIndex(position - (totalDataIndex - dataTrees.get(groupItemIndex - 1).subItems.size()));
                break;
            }

        }
        // Sub items of the last group never pass the counter inside the loop and land here.
        // With expanded groups of 2 and 1 sub items, position 4 ends with the counter at 5, giving
        // sub 4 - (5 - 1) = 0 of group 1.
        if (groupItemIndex >= groupItemStatus.size()) {
            status.setGroupItemIndex(groupItemIndex - 1);
            status.setViewType(ItemStatus.VIEW_TYPE_SUBITEM);
            status.setSubItemIndex(position - (totalDataIndex - dataTrees.get(groupItemIndex - 1).subItems.size()));
        }
        return status;
    }

    /*
    拿到组条目holder后的具体数据绑定
     */
    public abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int positionOfGroupItem);

    /*
    拿到子条目holder后的具体数据绑定
     */
    public abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int positionOfGroupItem, int positionOfSubItem);


    /**
     * groupItemStatus is the state before the click; after this returns, the adapter flips the
     * flag and inserts or removes the rows itself.
     */
    public abstract void onGroupItemClick(Boolean groupItemStatus, GVH groupViewHolder, int positionOfGroupItem);//需根据数据的展开折叠重新更新数据

    /**
     * The indexes come from the ItemStatus computed when the row was bound.
     */
    public abstract void onSubItemClick(SVH subItemViewHolder, int positionOfGroupItem, int positionOfSubItem);


}
