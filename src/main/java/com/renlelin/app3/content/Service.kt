package com.renlelin.app3.content

/**
 * ServiceLocator's services under the names the item screen uses.
 */
object Service {
    val playerManager get() = ServiceLocator.instance.player
    val daoPersistedSession get() = ServiceLocator.instance.daoMnemonicSession
    val daoAmnesiaSession get() = ServiceLocator.instance.daoAmnesiaSession
    val httpClient get() = ServiceLocator.instance.communicator
    val broadcastManager get() = ServiceLocator.instance.userSession
    val pageViewTracker get() = ServiceLocator.instance.pageViewTracker
    val adUnitId get() = ServiceLocator.instance.userAgent
    val adRequestBuilder get() = ServiceLocator.instance.advertisingInfo
}
