/*
 * Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): the type of an answer
 * from the QQ app.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
}
