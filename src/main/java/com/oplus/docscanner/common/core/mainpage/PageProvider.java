package com.oplus.docscanner.common.core.mainpage;

/**
 * 页面提供者
 */
public interface PageProvider {
    /**
     * 获取当前项的viewType，必须大于等于0，<br/>
     * {@link RecyclerView.Adapter#getItemViewType(int)}
     * @param position  页面位置
     * @return  类型，需要>=0
     */
    public int getItemType(int position);

    /**
     * 获取Fragment，如果共用Fragment，需要将此Fragment保存在其它类中
     * @param position 页面位置
     * @return Fragment
     */
    public SecondaryMainPageFragment getPage(int position);

    /**
     * 获取数量
     * @return 数量
     */
    public int getItemCount();
}
