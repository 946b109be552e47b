package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;

import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.GoodsCategory;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;

import cc.oasis.minor1.commonKfjsq.ServerApi;

import java.util.List;

/**
 * 获取vip商品分类
 */

public class CategoryUtil {

    /**
     * Makes two synchronous server calls. The first reads the top level (parent 0) to find the
     * category named SpeedinVIP; the second reads its children to find VIP and SVIP, whose ids go
     * into UserSession. State 1 means success, with defaultCategoryId set to the first child's id. State 2
     * means the second reply had no list, and 4097 means no reply or no SpeedinVIP entry. Other
     * states are the server's own status, with its message in body.
     */
    public static RepMsg initVipCategories(Context context) {
        //需要发送给ui的参数message
        RepMsg repMsg = new RepMsg();

        //获取顶层的category的id
        ServerApi serverApi = new ServerApi();
        ServerData<GoodsCategory> serverData = serverApi.getGoodsCategory(context, 0);
        if (serverData != null) {
            if (serverData.getStatus() == 1) {
                // An empty or missing top-level list passes on the server's status and message as
                // they are.
                if (serverData.getFields() != null && serverData.getFields().getCategorys() != null && serverData.getFields().getCategorys().size() > 0) {
                    //找到name为SpeedinVIP的CategoryID
                    long vipTopCategoryId = -1;
                    List<Category> categories = serverData.getFields().getCategorys();
                    for (Category category : categories) {
                        if ("SpeedinVIP".equals(category.getName())) {
                            vipTopCategoryId = category.getCategoryId();
                            break;
                        }
                    }
                    //用得到的categoryID再次去服务器获取vip和svip的分类
                    if (vipTopCategoryId != -1) {
                        ServerData<GoodsCategory> serverData1 = new ServerApi().getGoodsCategory(context, vipTopCategoryId);
                        if (serverData1 != null) {
                            if (serverData1.getStatus() == 1) {
                                GoodsCategory goodsCategory = serverData1.getFields();
                                if (goodsCategory != null && goodsCategory.getCategorys() != null && goodsCategory.getCategorys().size() > 0) {
                                    List<Category> vipCategories = goodsCategory.getCategorys();
                                    if (vipCategories != null && vipCategories.size() > 0) {
                                        repMsg.setState(1);
                                        // Names are matched exactly. If neither VIP nor SVIP is
                                        // present, the state is still 1 and the stored ids are
                                        // left as they were.
                                        for (Category category : vipCategories) {//保存vip和svip的categoryId
                                            if ("VIP".equals(category.getName())) {
                                                UserSession.getInstance().setVipCategoryId(category.getCategoryId());
                                            } else if ("SVIP".equals(category.getName())) {
                                                UserSession.getInstance().setSvipCategoryId(category.getCategoryId());
                                            }
                                        }
                                        // defaultCategoryId is the first child whatever its name, so the
                                        // server's list order decides the default category.
                                        repMsg.setDefaultCategoryId(vipCategories.get(0).getCategoryId());
                                    }

                                } else {
                                    repMsg.setState(2);
                                }
                            } else {
                                repMsg.setState(serverData1.getStatus());
                                repMsg.setBody(serverData1.getMsg());
                            }
                        } else {
                            repMsg.setState(4097);
                            repMsg.setBody(context.getString(R.string.common_bad_net));//网络不理想
                        }
                    } else {
                        repMsg.setState(4097);
                        repMsg.setBody(context.getString(R.string.common_bad_server));//服务器不理想
                    }
                } else {
                    repMsg.setState(serverData.getStatus());
                    repMsg.setBody(serverData.getMsg());
                }

            } else {
                repMsg.setState(serverData.getStatus());
                repMsg.setBody(serverData.getMsg());
            }
        } else {
            repMsg.setState(4097);
            repMsg.setBody(context.getString(R.string.common_bad_net));//网络不理想
        }
        return repMsg;
    }
}
