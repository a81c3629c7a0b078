package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 数据库示例表（MainActivity 的调试按钮读取）
 */
@Entity
public class TeacherBean {
    @Id(autoincrement = true)
    private Long id;
    //卡号，可为空
    private String cardId;

    @Generated
    public TeacherBean(Long id, String cardId) {
        this.id = id;
        this.cardId = cardId;
    }

    @Generated
    public TeacherBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCardId() {
        return this.cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
