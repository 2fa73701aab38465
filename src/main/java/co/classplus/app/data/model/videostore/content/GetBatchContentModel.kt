/*
 * ContentPresenter counts contentList to move its offset; a null data or list counts as an empty
 * page, which ends paging.
 */
package co.classplus.app.data.model.videostore.content

import co.classplus.app.data.model.base.BaseResponseModel

/** One page of a folder's contents as the server sends it. */
class GetBatchContentModel : BaseResponseModel() {
    var data: BatchContentModel? = null

    class BatchContentModel {
        var contentList: ArrayList<ContentBaseModel>? = null
    }
}
