package app.collection.presenter

import com.white.light.valvora.skeleton.MvpPresenter

/**
 * 收藏页Presenter接口
 * 处理网络请求、分页逻辑和数据转换
 */
interface CollectionPresenter : MvpPresenter<CollectionView> {

    /**
     * 按当前分页游标加载收藏列表
     */
    fun loadData()

    /**
     * 重置 Presenter 状态
     * 用于刷新或重新加载时清除之前的分页标记
     * 
     * 将 query 设为 null，相当于请求第一页
     */
    fun reset()

}
