/*
 * Unit tests for the answer, score and parse rules of Question, TestPaper and Coupon, run without
 * any screen. q builds a question whose four options have ids 11 to 14, so the answer letters A to
 * D map to those ids by position.
 */
package cn.talnono.domain;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainRulesTest {

	static Question q(int type, String answers, String user) {
		Question q = new Question();
		q.setType(type);
		q.setOptionID("11|12|13|14");
		q.setAnswers(answers);
		q.setUseranswer(user);
		return q;
	}

	static TestPaper paper(String list) throws Exception {
		// fenzhi and tixingguize arrive as strings with # in place of quotes, and parse turns them
		// into maps.
		return TestPaper.parse(new JSONObject("{paperid:'P1',fenzhi:'{#q1#:#1#,#q2#:#2#}',tixingguize:'{#case1#:#单选题#}',list:" + list + "}"));
	}

	@Test
	public void answerTextsByTypeGroup() {
		assertEquals("B", q(1, "12", "").getAnswerTxt());
		Question judge = q(3, "11,12", "14");
		assertEquals("A", judge.getAnswerTxt());
		assertEquals("D", judge.getUserAnswerTxt());
		// User answers may separate ids with a URL-encoded comma, %2c, as well as with a plain
		// one.
		Question multi = q(2, "11,13,14", "12%2c14");
		assertEquals("A,C,D", multi.getAnswerTxt());
		assertEquals("B,D", multi.getUserAnswerTxt());
		assertEquals("A,C", q(6, "11,13", "").getAnswerTxt());
		assertEquals("无", q(10, "99", "").getAnswerTxt());
		Question subject = q(4, "要点", "我的回答");
		assertEquals("要点", subject.getAnswerTxt());
		assertEquals("我的回答", subject.getUserAnswerTxt());
		assertEquals("无", q(11, "11", "11").getAnswerTxt());
	}

	@Test
	public void isRightAndScores() {
		assertEquals("0", q(2, "11,13", "").isRight());
		assertEquals("1", q(2, "11,13", "11%2c13").isRight());
		// The outcomes are: an empty answer gives 0, the same ids in the same order give 1, and
		// the same ids in another order give 2.
		assertEquals("2", q(2, "11,13", "13,11").isRight());
		HashMap<String, String> fenzhi = new HashMap<>();
		fenzhi.put("q2", "2");
		assertEquals("2", q(2, "11", "11").getScore(fenzhi));
		Question wrong = q(2, "11", "12");
		assertEquals("0", wrong.getScore(fenzhi));
		// getScore returns the fenzhi points under q plus the type only when the answer is right.
		// getQuestionScore returns those points either way. When that key is missing, getScore
		// falls back to the question's own score, while getQuestionScore gives 0.
		assertEquals("2", wrong.getQuestionScore(fenzhi));
		Question own = q(1, "11", "11"); // no q1 score: its own
		own.setScore("3");
		assertEquals("3", own.getScore(fenzhi));
		assertEquals("0", own.getQuestionScore(fenzhi));
	}

	@Test
	public void parseCountsAndAccuracy() throws Exception {
		TestPaper p = paper("[{qid:'Q1',answer:'11',useranswer:'11',quetype:'1'},{qid:'Q2',answer:'11',useranswer:'12',quetype:'2'},{qid:'Q3',answer:'11',useranswer:'',quetype:'1'}]");
		assertEquals("2", p.getFenzhi().get("q2"));
		assertEquals("", p.getFenzhi().get("q5"));
		assertEquals("单选题", p.getTixingguize().get("case1"));
		assertEquals(2, p.getQuestionList().get(1).getType());
		// Q1 is right, Q2 is wrong and Q3 is unanswered, giving one right, one wrong and two
		// answered, so the paper is not all answered.
		assertEquals("1/1/2", p.getRightNum() + "/" + p.getWrongNum() + "/" + p.getAnswerNum());
		assertFalse(p.isAllAnswered());
		assertEquals("25.0%", p.getAccuracy()); // 1 of 1+2+1 points
		assertEquals("0.0", paper("[]").getAccuracyValue());
		try {
			paper("[{qid:'Q1'}]");
			fail("a question without quetype");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void couponParse() throws Exception {
		Coupon c = Coupon.parse(new JSONObject("{couponid:7,title:'九折',type:'1',banxing:'精讲班',price:50,courseid:'101'}"));
		assertEquals("1", c.getType());
		assertEquals("精讲班", c.getBanxing());
		assertEquals(50.0, c.getPrice(), 0);
		// Missing fields parse to 0, empty strings and a NaN price instead of throwing.
		Coupon empty = Coupon.parse(new JSONObject());
		assertEquals(0, empty.getCouponid());
		assertEquals("", empty.getTitle());
		assertEquals("", empty.getType());
		assertTrue(Double.isNaN(empty.getPrice()));
		assertEquals("不使用优惠券", new Coupon().toString());
	}
}
