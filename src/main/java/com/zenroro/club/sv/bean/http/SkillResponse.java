/*
 * Exposes a response whose data is directly a list of Skill, identical in shape to
 * SkillLabelResponse.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class SkillResponse extends HttpBaseResponse {

    private List<Skill> data;

    public List<Skill> getData() {
        return data;
    }
}
