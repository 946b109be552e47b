package cc.oasis.minor1.KfjsqUI.shop.address;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.Region;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.Trail;
import cc.oasis.minor1.commonKfjsq.ServerApi;

import java.util.List;

/**
 * Blocking shop requests for the address and logistics screens; call them off the main thread.
 */
public class ServiceUtil {

    /** The regions under parentCode ("0" for the countries). */
    public static List<Region> getRegionList(String parentCode) throws BaseResponse.RsponseError {
        return fieldsOf(new ServerApi().getRegionList(KfjsqApplication.getInstance(), parentCode));
    }

    /** The trail of a shipped order, the latest step first. */
    public static List<Trail> getLogisticsTrails(String orderCode, String shipOrderCode) throws BaseResponse.RsponseError {
        return fieldsOf(new ServerApi().getLogisticsTrails(KfjsqApplication.getInstance(), orderCode, shipOrderCode));
    }

    private static <T> T fieldsOf(ServerData<T> data) throws BaseResponse.RsponseError {
        if (data == null) {
            throw new BaseResponse.RsponseError(BaseResponse.RsponseError.NETWORK_ERR, "no reply");
        }
        if (data.getStatus() != 1) {
            throw new BaseResponse.RsponseError(data.getStatus(), data.getMsg());
        }
        return data.getFields();
    }
}
