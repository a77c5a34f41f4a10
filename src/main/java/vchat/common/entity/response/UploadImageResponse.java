package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * An uploaded picture: its server path and url, and for a gender check the sex found.
 */
public class UploadImageResponse extends BaseResponse {
    public String path;
    public String url;
    /** 1 male, 2 female; 0 when no check was asked. */
    public int sex;
}
