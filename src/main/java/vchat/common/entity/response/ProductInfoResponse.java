/*
 * Wraps a server answer that carries one product's details.
 */
package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

import vchat.common.entity.ProductInfo;

public class ProductInfoResponse extends BaseResponse {
    public ProductInfo info;
}
