package com.seltedex.center.vo

/**
 * 页面右上角自定义分享菜单
 */
data class MenuVO(
    var type: Int = 0,
    var title: String? = null,
    var url: String? = null,
    var content: String? = null,
    var imageurl: String? = null,
    var menuTitle: String? = null
)
