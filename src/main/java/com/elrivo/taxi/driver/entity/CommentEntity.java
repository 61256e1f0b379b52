/*
 * Holds comment labels grouped by star rating. The JSON keys "1" to "5" are not valid Java names,
 * so SerializedName maps each onto a field with its own element type. All five element types add
 * nothing to LabelBean, so any of the lists can be handled as a list of labels.
 */
package com.elrivo.taxi.driver.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Comment labels per star count: "data" holds the lists under the keys "1".."5".
 */
public class CommentEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("1")
        private List<_$1Bean> _$1;
        @SerializedName("2")
        private List<_$2Bean> _$2;
        @SerializedName("3")
        private List<_$3Bean> _$3;
        @SerializedName("4")
        private List<_$4Bean> _$4;
        @SerializedName("5")
        private List<_$5Bean> _$5;

        public List<_$1Bean> get_$1() {
            return _$1;
        }

        public List<_$2Bean> get_$2() {
            return _$2;
        }

        public List<_$3Bean> get_$3() {
            return _$3;
        }

        public List<_$4Bean> get_$4() {
            return _$4;
        }

        public List<_$5Bean> get_$5() {
            return _$5;
        }

        /**
         * toString returns the name, so code that shows objects through toString, such as a plain
         * list adapter, displays the label text.
         */
        public static class LabelBean {
            private String name;

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        /**
         * Empty subclasses, one per star count to match the field types above; each inherits name
         * and toString from LabelBean.
         */
        public static class _$1Bean extends LabelBean {
        }

        public static class _$2Bean extends LabelBean {
        }

        public static class _$3Bean extends LabelBean {
        }

        public static class _$4Bean extends LabelBean {
        }

        public static class _$5Bean extends LabelBean {
        }
    }
}
