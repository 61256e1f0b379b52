package com.elrivo.taxi.driver.bean;

import com.elrivo.taxi.driver.bean.base.BaseBean;

/**
 * Upload reply: the stored image's URL without its scheme ("//host/path").
 */
public class UploadPicBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }
}
