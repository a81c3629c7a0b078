/*
 * Base type for HaoBo products; subclasses supply only productDescribe.
 */
package com.brivirix.device.mg.serialport.factory.haobo

abstract class BaseHaoBoProduct {

    abstract fun productDescribe(): String
}
