/*
 * Carries one coded entry from the server, with a category, name, description and code, and
 * inherits the reply status, message and body from ApiResponse.
 */
package kr.co.rennovel.common.model;

import java.io.Serializable;

/**
 * 서버에서 조회한 학과,학년정보 등을 담는 클래스.
 * API전송에 공통적으로 사용되는 변수 값을 포함한다.
 */
public class CodeItem extends ApiResponse implements Serializable {
    /**
     * Serializable covers only the fields declared here and in subclasses. ApiResponse does not
     * implement it, so status, message and body are not written when an instance is serialized and
     * come back at their defaults.
     */
    private String category;
    private String name;
    private String description;
    private String code;

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
