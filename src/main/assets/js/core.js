// 事件：页面事件以"1"+事件名登记(如"1onBack"、"1onMsgReceive")，组件事件以组件id+事件名登记(如"tab1onChange")
var EventManager = {
	handlers: {},
	add: function (name, fn) {
		this.handlers[name] = fn;
	},
	dispatch: function (name, args) {
		var fn = this.handlers[name];
		return fn ? fn.apply(null, args) : undefined;
	}
};
