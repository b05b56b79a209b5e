package com.calrolin.android.pay;

import static org.junit.Assert.*;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the pay screens rest on: which channels show for an order, and the packages merge. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	private static Channels channel(String json) throws Exception {
		return Channels.getByJson(new JSONObject(json));
	}

	private static Order order(String gross, String currency) {
		return new Order("1", gross, currency, "p1", "d", null);
	}

	private static final String MOL = "{name:MOL,img:'',info:'',type:sub,channel:mol,payment_method:{"
			+ "a:{name:A,gross:'0.99;4.99'},b:{name:B,gross:'4.99;9.99'}}}";

	@Test
	public void channelsShowByCurrencyTypeAndMethodGross() throws Exception {
		Channels self = channel("{name:P,img:'',info:'',type:self,channel:p,currency:USD}");
		assertTrue(self.needShow(order("3", "USD")));
		assertFalse(self.needShow(order("3", "CNY")));
		Channels sub = channel(MOL);
		assertTrue(sub.needShow(order("9.990", "TWD")));   // gross compared as numbers
		assertFalse(sub.needShow(order("3", "TWD")));      // no method takes 3
		assertTrue(channel("{name:S,img:'',info:'',type:sub,channel:s,payment_method:{a:{name:A}}}")
				.needShow(order("3", "TWD")));             // no gross list: every amount
		assertFalse(channel("{name:X,img:'',info:'',type:web,channel:x}").needShow(order("3", "USD")));
		assertNull(channel("{name:X,info:'',type:self,channel:x}"));
	}

	@Test
	public void mergeDataJoinsMethodGrossListsDescending() throws Exception {
		Packages usd = Packages.getByJson("USD", new JSONObject("{name:Gold,currency:USD,unit:'10',datas:["
				+ "{gross:'0.99',amount:'99',token:t1},{gross:'1.99',amount:'199',token:t2}]}"));
		Channels self = channel("{name:P,img:'',info:'',type:self,channel:p}");
		assertSame(usd, Packages.mergeData(usd, self));

		Packages merged = Packages.mergeData(usd, channel(MOL));
		StringBuilder s = new StringBuilder();
		for (PackagesData d : merged.getDatas()) {
			s.append(d.getGross()).append('=').append(d.getAmount()).append(d.getCurrency()).append(' ');
		}
		assertEquals("9.99=99USD 4.99=49USD 0.99=9USD ", s.toString());
		assertEquals("Gold", merged.getDatas().get(0).getDes());

		Packages plain = Packages.mergeData(usd,
				channel("{name:S,img:'',info:'',type:sub,channel:s,payment_method:{a:{name:A}}}"));
		assertEquals(2, plain.getDatas().size());
		assertEquals("1.99", plain.getDatas().get(0).getGross());
	}
}
