package com.calbenor.ble.mgsmart.utils

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Base of the app's tree (node) list adapters: a BRVAH node adapter that starts empty; the
 * subclasses register their node providers and map each node to its provider in getItemType.
 */
abstract class MyBaseNodeAdapter : BaseNodeAdapter(mutableListOf<BaseNode>())
