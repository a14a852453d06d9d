/*
 * Declares the Room queries for the `teacher` table: all rows or rows matched by user_id, plus
 * inserts, updates and deletes of one bean or a list. The list queries return Flowable streams,
 * while the single user_id lookup returns its bean directly.
 */
package com.valsato.cotf.canteen.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.valsato.cotf.canteen.bean.TeacherBean;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Inserts use REPLACE, so a bean whose key already exists overwrites that row. Update and delete
 * match rows by the entity's primary key; only the list update uses REPLACE on conflict.
 */
@Dao
public interface TeacherDao {

    //查询所有教师名单
    @Query("SELECT * FROM teacher ")
    Flowable<List<TeacherBean>> loadAllTeacher();

    //根据用户id列表 查询名单
    @Query("SELECT * FROM teacher WHERE user_id in (:user_ids)")
    Flowable<List<TeacherBean>> loadTeacherBean(List<String> user_ids);

    //查询特定名单
    @Query("SELECT * FROM teacher WHERE user_id == :user_id")
    TeacherBean loadTeacherBean(String user_id);

    //插入单个原始记录
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTeacher(TeacherBean bean);

    //更新单个原始记录
    @Update
    void updateTeacher(TeacherBean bean);

    //删除单个原始记录
    @Delete
    void deleteTeacher(TeacherBean bean);

    //插入多个原始记录
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTeacher(List<TeacherBean> beans);

    //更新多个原始记录
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateTeacher(List<TeacherBean> beans);

    //删除多个原始记录
    @Delete
    void deleteTeacher(List<TeacherBean> beans);
}
