package com.seltedex.center.vo

/**
 * 服务端/渠道配置的动态 URL（游戏入口 + 首页）
 */
data class GameUrlVO(
    var gameUrl: String?,
    var homeUrl: String?
)
